/*
 * A Parcelable holder for an FTP server string, a user name and a password, written and read as
 * three strings in a fixed order that both methods must share. Fields default to empty strings,
 * but the Parcel constructor replaces them with whatever was written, including null.
 */
package cn.mellerex.common.library.ftpupload;

import android.os.Parcel;
import android.os.Parcelable;

public class FTPParameter implements Parcelable {
	public String FTPServer = "";
	public String UserName = "";
	public String PassWord = "";
	
	public FTPParameter(Parcel in) {
		FTPServer = in.readString();
		UserName = in.readString();
		PassWord = in.readString();
	}

	public FTPParameter(String FTPServer, String UserName, String PassWord) {
		this.FTPServer = FTPServer;
		this.UserName = UserName;
		this.PassWord = PassWord;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(FTPServer);
		dest.writeString(UserName);
		dest.writeString(PassWord);
	}

	public static final Parcelable.Creator<FTPParameter> CREATOR = new Creator<FTPParameter>() {

		@Override
		public FTPParameter createFromParcel(Parcel source) {
			return new FTPParameter(source);
		}

		@Override
		public FTPParameter[] newArray(int size) {
			return new FTPParameter[size];
		}

	};

}
