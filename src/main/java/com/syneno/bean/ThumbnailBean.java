/*
 * Describes one gallery image or video for thumbnail lists: path, Uri, name, date taken, size,
 * orientation, quality, counts and display flags. It travels as a Parcelable, but only path, name,
 * date taken, hidden, Uri, orientation, quality, width, height, frame count, title, description
 * and tag are written, so duration, selection, position, total and photo counts and last access
 * fall back to defaults on the receiving side. Natural ordering puts a newer dateTaken first.
 */
package com.syneno.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * 配图信息
 */
public class ThumbnailBean implements Parcelable, Comparable<ThumbnailBean> {

	private long duration;
	private boolean selected;


	private String path;
	private String tag;
	private String title;
	private String description;

	private String name;
	private long dateTaken;
	/**
	 * Hidden doubles as the selection mark when this bean is an album cover, as Album reads it.
	 */
	private boolean hidden = false;
	private Uri uri;
	private int orientation = 0;
	private int quality = 0;
	/** Pixel size of the image, 0 while unknown. */
	private int width;
	private int height;
	private int position;
	private int totalCount;
	private int photoCount = 0;
	private int frameCount = 0;
	private long lastAccess;

	public ThumbnailBean() {
	}

	/**
	 * Reads in the same order writeToParcel writes; any change must be made in both.
	 */
	public ThumbnailBean(Parcel in) {
		path = in.readString();
		name = in.readString();
		dateTaken = in.readLong();
		hidden = in.readInt() == 1;
		// The Uri string is parsed without a null check, and writeToParcel calls uri.toString(),
		// so uri must be set before a bean is parcelled.
		uri = Uri.parse(in.readString());
		orientation = in.readInt();
		quality = in.readInt();
		width = in.readInt();
		height = in.readInt();
		frameCount = in.readInt();
		title = in.readString();
		description = in.readString();
		tag = in.readString();
	}

	public String getPath() {
		return path;
	}

	public long getDuration() {
		return duration;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setLastAccess(long lastAccess) {
		this.lastAccess = lastAccess;
	}

	public Uri getUri() {
		return uri;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getName() {
		return name;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getQuality() {
		return quality;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * What a date section header shows under its title: the year the item was taken, or "" for
	 * this year (the header is then the short one).
	 */
	public String getSectionKey() {
		// Both years come from Calendar in the default time zone, and the current year is read at
		// each call, so a key can change when the year turns over.
		Calendar taken = Calendar.getInstance();
		taken.setTimeInMillis(dateTaken);
		int year = taken.get(Calendar.YEAR);
		return year == Calendar.getInstance().get(Calendar.YEAR) ? "" : String.valueOf(year);
	}

	public long getDateTaken() {
		return dateTaken;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isHidden() {
		return hidden;
	}

	@Override
	public int compareTo(ThumbnailBean other) {
		// Explicit comparisons instead of subtracting longs avoid overflow when narrowing to int;
		// equal dates return 0, so a stable sort such as Collections.sort keeps their prior order.
		if (this.getDateTaken() > other.getDateTaken()) {
			return -1;
		} else if (this.getDateTaken() < other.getDateTaken()) {
			return 1;
		} else {
			return 0;
		}
	}

	public void setPath(String localPath) {
		this.path = localPath;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public long getLastAccess() {
		return lastAccess;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	/**
	 * Rebuilds beans through the Parcel constructor; Android looks this field up by its name.
	 */
	public static final Parcelable.Creator<ThumbnailBean> CREATOR = new Creator<ThumbnailBean>() {
		@Override
		public ThumbnailBean[] newArray(int size) {
			return new ThumbnailBean[size];
		}

		@Override
		public ThumbnailBean createFromParcel(Parcel parcel) {
			return new ThumbnailBean(parcel);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(name);
		dest.writeLong(dateTaken);
		dest.writeInt(hidden ? 1 : 0);
		// Throws NullPointerException when uri is null.
		dest.writeString(uri.toString());
		dest.writeInt(orientation);
		dest.writeInt(quality);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(frameCount);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(tag);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
