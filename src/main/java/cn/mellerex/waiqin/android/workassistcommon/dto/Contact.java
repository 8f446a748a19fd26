/*
 * Carries one address-book contact as public fields and lets it cross process or Intent boundaries
 * as a Parcelable. The constructor that reads a Parcel and writeToParcel must handle the same ten
 * fields in the same order, and CREATOR is what the platform uses to rebuild instances.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通讯录联系人（旧版contact.db）
 */
public class Contact implements Parcelable
{
	/**
	 * The id is a boxed Long, so it can be null.
	 */
	public Long id;
	public String userName;
	public String email;
	public String mobileTel;
	public String pinyin;
	public String groupName;
	public String groupID;
	public String userID;
	public String position;
	public String rightConfig;

	public Contact()
	{
	}

	protected Contact(Parcel in)
	{
		// readValue and writeValue keep a null id intact, which a primitive long read would not.
		// The order of the reads must mirror writeToParcel exactly.
		id = (Long) in.readValue(Long.class.getClassLoader());
		userName = in.readString();
		email = in.readString();
		mobileTel = in.readString();
		pinyin = in.readString();
		groupName = in.readString();
		groupID = in.readString();
		userID = in.readString();
		position = in.readString();
		rightConfig = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(id);
		dest.writeString(userName);
		dest.writeString(email);
		dest.writeString(mobileTel);
		dest.writeString(pinyin);
		dest.writeString(groupName);
		dest.writeString(groupID);
		dest.writeString(userID);
		dest.writeString(position);
		dest.writeString(rightConfig);
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no special content flags apply.
		return 0;
	}

	/**
	 * Android looks up this public static field by name to recreate Contact objects and arrays.
	 */
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>()
	{
		@Override
		public Contact createFromParcel(Parcel in)
		{
			return new Contact(in);
		}

		@Override
		public Contact[] newArray(int size)
		{
			return new Contact[size];
		}
	};
}
