/*
 * Holds one emoji picker category: its id, index and title, grid layout sizes in pixels, a mask
 * colour, flags for pinned, enabled, visible, premium and locked, and the labels, ids, icons and
 * effect beans of its items. Item, button and margin sizes default to dimension resources read
 * through AppHelper's context, and the longer constructors replace those defaults with the given
 * values.
 */
package com.syneno.bean;

import com.kooky.R;
import com.syneno.function.effect.ImageEffectBean;

import java.util.ArrayList;

import unnamed.AppHelper;

public class EmojiCategory {

	private String title;
	private int id;

	private int spacing;
	private int index;

	private int rowCount;
	private int padding;
	/**
	 * Field initializers like this run before every constructor body, so each new instance reads
	 * the resources, and AppHelper's context must be ready before any category is built.
	 */
	private int itemMargin = AppHelper.getContext().getResources().getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin);
	private int columns;

	/**
	 * Every flag starts false, so a new category is neither enabled nor visible until set.
	 */
	private boolean pinned = false;
	private boolean enabled;
	private boolean premium = false;

	private int itemWidth = AppHelper.getContext().getResources().getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
	private int itemHeight = AppHelper.getContext().getResources().getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
	private int buttonWidth = AppHelper.getContext().getResources().getDimensionPixelSize(R.dimen.default_button_size);
	private int buttonHeight = AppHelper.getContext().getResources().getDimensionPixelSize(R.dimen.default_button_size);
	private int maskColor;
	private int spanCount;
	/**
	 * These per-item arrays stay null until their setters are called.
	 */
	private String[] labels;
	private String[] descriptions;
	private int[] emojiIds;
	private int[] iconResIds;
	private boolean locked = false;
	private boolean visible = false;
	private ArrayList<ImageEffectBean> effectBeans;

	/**
	 * Leaves rowCount, padding, columns, spacing and spanCount at 0 and takes the mask colour from
	 * resources.
	 */
	public EmojiCategory(int id, int index, String title) {
		this.id = id;
		this.index = index;
		this.title = title;
		this.maskColor = AppHelper.getContext().getResources().getColor(R.color.white_top_mask_color);
	}

	/**
	 * spanCount stays 0 with this form.
	 */
	public EmojiCategory(int id, int index, String title, int rowCount, int padding, int itemMargin, int columns, int itemWidth, int itemHeight, int buttonWidth, int buttonHeight, int spacing, int maskColor) {
		this.id = id;
		this.index = index;
		this.title = title;
		this.rowCount = rowCount;
		this.padding = padding;
		this.itemMargin = itemMargin;
		this.columns = columns;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;
		this.spacing = spacing;
		this.maskColor = maskColor;
	}

	/**
	 * Same as the form above but with spanCount right after padding; every argument is an int, so
	 * a shifted argument still compiles and lands in the wrong field.
	 */
	public EmojiCategory(int id, int index, String title, int rowCount, int padding, int spanCount, int itemMargin, int columns, int itemWidth, int itemHeight, int buttonWidth, int buttonHeight, int spacing, int maskColor) {
		this.spanCount = spanCount;
		this.id = id;
		this.index = index;
		this.title = title;
		this.rowCount = rowCount;
		this.padding = padding;
		this.itemMargin = itemMargin;
		this.columns = columns;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;
		this.spacing = spacing;
		this.maskColor = maskColor;
	}

	public ArrayList<ImageEffectBean> getEffectBeans() {
		return effectBeans;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	/**
	 * Compares only the id, not index or title.
	 */
	public boolean matchesId(int typedId) {
		return id == typedId;
	}

	public void setDescriptions(String[] emojiDescriptions) {
		this.descriptions = emojiDescriptions;
	}

	public void setIconResIds(int[] iconResIds) {
		this.iconResIds = iconResIds;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setEffectBeans(ArrayList<ImageEffectBean> effectBeans) {
		this.effectBeans = effectBeans;
	}

	public void setEmojiIds(int[] emojiIds) {
		this.emojiIds = emojiIds;
	}

	public int getIndex() {
		return index;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getSpanCount() {
		return spanCount;
	}

	public String getTitle() {
		return title;
	}

	public boolean isPremium() {
		return premium;
	}

	public int getPadding() {
		return padding;
	}
}
