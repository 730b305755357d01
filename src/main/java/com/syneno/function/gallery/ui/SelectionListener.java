/*
 * Callbacks for gallery selection: edit mode on or off, a checked state change at a position, and
 * select-all changes.
 */
package com.syneno.function.gallery.ui;

public interface SelectionListener {
    public void onEditModeChanged(boolean editMode);

    public void onItemChecked(boolean isChecked, int position);

    public void onCheckChanged(boolean isCheckbox, int position);

    public void onSelectAllChanged(boolean isSelectAll);
}
