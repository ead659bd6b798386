/*
 * Reads one settings entry from a JSON object and carries it between screens as a Parcelable.
 * parseJson fills only the text fields. titleRes, iconRes and the other resource ids stay 0 until
 * the settings code sets them, and they are parcelled with the rest.
 */
package com.youku.tv.settings.model;

import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a settings list, read from a JSON config file: {"id", "title", "fragment",
 * "intent" (an action), "fileName" (the config of its own entries), "type" ("text", "check" or a
 * switch), "switchTitle"}. The title arrives as the name of a string ("R.string.xxx"); the
 * settings code maps it to titleRes and the other resources.
 */
public class Header implements Parcelable {

	/**
	 * -1 means the JSON gave no id.
	 */
	public long id = -1;

	public String title;

	public int titleRes;

	public int iconRes;

	public String switchTitle;

	public int switchTitleRes;

	public int defValueRes;

	public int arrayRes;

	public String type;

	/** Config file of the entries this one opens. */
	public String fileName;

	public String fragment;

	/** Arguments of the fragment; not parcelled, as the settings screen puts the header itself in. */
	public Bundle fragmentArguments;

	public Intent intent;

	public Header() {
	}

	public void parseJson(JSONObject json) {
		// Each missing key gives -1 or null.
		id = json.optLong("id", -1);
		title = json.optString("title", null);
		fragment = json.optString("fragment", null);
		fileName = json.optString("fileName", null);
		type = json.optString("type", null);
		switchTitle = json.optString("switchTitle", null);
		String action = json.optString("intent", null);
		// Without an action, intent is left as it was, which is null on a new Header.
		if (action != null) {
			intent = new Intent(action);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor field for field. A field added to one
		// must go at the same place in the other.
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeInt(titleRes);
		dest.writeInt(iconRes);
		dest.writeString(switchTitle);
		dest.writeInt(switchTitleRes);
		dest.writeInt(defValueRes);
		dest.writeInt(arrayRes);
		dest.writeString(type);
		dest.writeString(fileName);
		dest.writeString(fragment);
		dest.writeParcelable(intent, flags);
	}

	/**
	 * Reads the fields in exactly writeToParcel's order.
	 */
	private Header(Parcel in) {
		id = in.readLong();
		title = in.readString();
		titleRes = in.readInt();
		iconRes = in.readInt();
		switchTitle = in.readString();
		switchTitleRes = in.readInt();
		defValueRes = in.readInt();
		arrayRes = in.readInt();
		type = in.readString();
		fileName = in.readString();
		fragment = in.readString();
		intent = in.readParcelable(Intent.class.getClassLoader());
	}

	public static final Parcelable.Creator<Header> CREATOR = new Parcelable.Creator<Header>() {
		public Header createFromParcel(Parcel source) {
			return new Header(source);
		}

		public Header[] newArray(int size) {
			return new Header[size];
		}
	};
}
