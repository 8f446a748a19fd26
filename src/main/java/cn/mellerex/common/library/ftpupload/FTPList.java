/*
 * A Parcelable wrapper around a list of FTPItem, so a batch of upload jobs can be passed through a
 * Parcel; items are written with writeTypedList and read back through FTPItem.CREATOR.
 */
package cn.mellerex.common.library.ftpupload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FTPList implements Parcelable {
	private List<FTPItem> arrList = new ArrayList<>();

	public FTPList() {
		arrList = new ArrayList<FTPItem>();
	}

	public FTPList(Parcel in) {
		// readTypedList fills the list the field initializer created, which already exists when
		// this constructor body runs.
		in.readTypedList(arrList, FTPItem.CREATOR);
	}

	public List<FTPItem> getArrList() {
		return arrList;
	}

	public void setArrList(List<FTPItem> arrList) {
		// Keeps the caller's list object itself, so later changes to that list show up here.
		this.arrList = arrList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(arrList);
	}

	public static final Parcelable.Creator<FTPList> CREATOR = new Creator<FTPList>() {

		@Override
		public FTPList createFromParcel(Parcel in) {
			return new FTPList(in);
		}

		@Override
		public FTPList[] newArray(int size) {
			return new FTPList[size];
		}

	};
}
