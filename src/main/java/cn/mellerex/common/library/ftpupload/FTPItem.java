/*
 * A Parcelable value describing one upload job: a remote folder, a file name and an associated
 * HTTP call string. The Parcel constructor reads the three strings in the same order writeToParcel
 * writes them, so the two must change together. CREATOR lets Android rebuild items, including the
 * items inside FTPList.
 */
package cn.mellerex.common.library.ftpupload;

import android.os.Parcel;
import android.os.Parcelable;

public class FTPItem implements Parcelable {
	private String remoteFolder;
	private String fileName; // fileNameRemote
	private String httpCall; // argSendkey_Json
	
	public FTPItem(Parcel in) {
		remoteFolder = in.readString();
		fileName = in.readString();
		httpCall = in.readString();
	}

	public FTPItem(String remoteFolder, String fileName, String httpCall) {
		this.remoteFolder = remoteFolder;
		this.fileName = fileName;
		this.httpCall = httpCall;
	}
	
	/**
	 * Leaves all three fields null.
	 */
	public FTPItem() {};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remoteFolder);
		dest.writeString(fileName);
		dest.writeString(httpCall);
	}

	public static final Parcelable.Creator<FTPItem> CREATOR = new Creator<FTPItem>() {

		@Override
		public FTPItem createFromParcel(Parcel source) {
			return new FTPItem(source);
		}

		@Override
		public FTPItem[] newArray(int size) {
			return new FTPItem[size];
		}

	};

	public String getRemoteFolder() {
		return remoteFolder;
	}

	public String getFileName() {
		return fileName;
	}

	public String getHttpCall() {
		return httpCall;
	}
}
