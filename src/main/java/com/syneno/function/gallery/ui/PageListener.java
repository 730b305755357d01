/*
 * Callbacks for a pager page becoming selected or unselected, by position.
 */
package com.syneno.function.gallery.ui;

public interface PageListener {
    public void onPageSelected(int position);

    public void onPageUnselected(int position);
}
