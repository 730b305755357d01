/*
 * Describes one media item by its Uri plus display and decode details (size, sample size,
 * orientation, caption, lock and sort state) and carries it between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and CREATOR ties the two together. Equality and hash code depend on the Uri alone, so two beans
 * for the same item match even when their other fields differ.
 */
package com.syneno.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class BitmapBean implements Parcelable {
	public int id;
	public Uri uri;
	public int sampleSize = 0;
	public long lastModified;
	public int width = 0;
	public int height = 0;
	public int orientation = 0;
	public boolean visible = true;
	public String displayName;
	public long fileSize;
	public boolean locked;
	private int sortOrder = 0;
	public String caption;
	/** The gallery's quality code of the item: 1 a GIF, 4 a video, 0, 2 and 3 a still image. */
	public int mediaType;

	public BitmapBean() {
	}

	public BitmapBean(Parcel in) {
		id = in.readInt();

		// A null Uri is written as a null string and comes back as null rather than being parsed.
		String uriString = in.readString();
		uri = uriString != null ? Uri.parse(uriString) : null;

		sampleSize = in.readInt();
		lastModified = in.readLong();
		width = in.readInt();
		height = in.readInt();
		orientation = in.readInt();
		// Booleans travel as ints: 1 reads back as true and any other value as false.
		visible = in.readInt() == 1;
		displayName = in.readString();
		fileSize = in.readLong();
		locked = in.readInt() == 1;
		sortOrder = in.readInt();
		caption = in.readString();
		mediaType = in.readInt();
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// just compare the uri.
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof BitmapBean)) {
			return false;
		}
		BitmapBean bean = (BitmapBean) object;
		// Two beans with no Uri count as equal.
		if (uri == null) {
			return bean.uri == null;
		} else {
			return uri.equals(bean.uri);
		}
	}

	@Override
	public int hashCode() {
		// Kept in step with equals: the Uri's hash, or 0 when there is no Uri.
		return uri != null ? uri.hashCode() : 0;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(uri != null ? uri.toString() : null);
		dest.writeInt(sampleSize);
		dest.writeLong(lastModified);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(orientation);
		dest.writeInt(visible ? 1 : 0);
		dest.writeString(displayName);
		dest.writeLong(fileSize);
		dest.writeInt(locked ? 1 : 0);
		dest.writeInt(sortOrder);
		dest.writeString(caption);
		dest.writeInt(mediaType);
	}

	public static final Parcelable.Creator<BitmapBean> CREATOR = new Parcelable.Creator<BitmapBean>() {
		@Override
		public BitmapBean[] newArray(int size) {
			return new BitmapBean[size];
		}

		@Override
		public BitmapBean createFromParcel(Parcel in) {
			return new BitmapBean(in);
		}
	};
}
