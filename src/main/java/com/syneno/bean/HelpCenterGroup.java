/*
 * Pairs a help center group id with its list of items; the id is a boxed Integer, so it may be
 * null, and both stay null until set.
 */
package com.syneno.bean;

import java.util.List;

public final class HelpCenterGroup {

	private Integer groupId;
	private List<HelpCenterItem> items;

	public final void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public final List<HelpCenterItem> getItems() {
		return items;
	}

	public final void setItems(List<HelpCenterItem> items) {
		this.items = items;
	}

	public final Integer getGroupId() {
		return groupId;
	}
}
