package com.syneno.bean;

import java.util.ArrayList;

public class Album {

	private String title;
	private String fileName;
	private String path;
	private ArrayList<ThumbnailBean> thumbnails;
	private ThumbnailBean cover;
	private boolean expanded;
	private int position = 0;

	public ArrayList<ThumbnailBean> getThumbnails() {
		return thumbnails;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * cover must be set first. This method and isCoverHidden both dereference it.
	 */
	public void setCoverHidden(boolean hidden) {
		cover.setHidden(hidden);
	}

	public void setPathAndName(String path) {
		this.path = path;
		// fileName is the part after the last slash: "/a/b.jpg" gives "b.jpg". A path with no slash
		// gives -1, so the whole path is used as the name.
		int i = this.path.lastIndexOf("/");
		fileName = this.path.substring(i + 1);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setThumbnails(ArrayList<ThumbnailBean> thumbnails) {
		this.thumbnails = thumbnails;
	}

	public boolean isCoverHidden() {
		return cover.isHidden();
	}

	/**
	 * In the folder pickers a selected folder is one whose cover is hidden (setCoverHidden toggles it).
	 */
	public boolean isSelected() {
		return isCoverHidden();
	}

	/**
	 * True when a cached thumbnail's file is gone (deleted since the list was loaded), so the
	 * cached list is stale.
	 */
	public boolean needsReload() {
		if (thumbnails == null) {
			return false;
		}
		for (ThumbnailBean bean : thumbnails) {
			if (bean.getPath() != null && !new java.io.File(bean.getPath()).exists()) {
				return true;
			}
		}
		return false;
	}

	public int getPosition() {
		return position;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setCover(ThumbnailBean cover) {
		this.cover = cover;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public ThumbnailBean getCover() {
		return cover;
	}
}
