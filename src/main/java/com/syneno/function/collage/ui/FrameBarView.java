/*
 * Border settings bar in which two tabs, frame and fillet, share one seek bar. Each tab keeps its
 * own progress value; switching tabs loads that tab's stored value into the seek bar, and moving
 * the bar updates the selected tab's value and forwards it to the matching OnProgressListener
 * method. onFinishInflate creates both tabs and wires the listeners, so the other public methods
 * rely on inflation having finished.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.kooky.R;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.BottomTabView.TabItem;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.OnNumSeekBarChangeListener;

import java.util.ArrayList;

public class FrameBarView extends LinearLayout {

    private BottomTabView tabView;
    ArrayList<TabItem> tabs;

    private CustomNumSeekBar seekBar;
    private OnProgressListener progressListener;

    private int frameProgress = 0;
    private int filletProgress = 0;
    private TabItem selectedTab;
    private TabItem frameTab;
    private TabItem filletTab;

    public FrameBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing before inflation or when the selected tab matches neither frame nor fillet.
     */
    private void updateSeekBar() {
        if (seekBar == null) {
            return;
        }
        if (selectedTab == frameTab) {
            seekBar.setProgress(frameProgress);
        } else if (selectedTab == filletTab) {
            seekBar.setProgress(filletProgress);
        }
    }

    /**
     * Changes which value the bar shows and which counter later changes go to; the tab strip's
     * checked item is not touched here.
     */
    public void selectFillet() {
        selectedTab = filletTab;
        updateSeekBar();
    }

    public void selectFrame() {
        selectedTab = frameTab;
        updateSeekBar();
    }

    /**
     * Stores both values and shows only the one belonging to the selected tab.
     */
    public void setProgresses(int frameProgress, int filletProgress) {
        this.frameProgress = frameProgress;
        this.filletProgress = filletProgress;
        updateSeekBar();
    }

    /**
     * Reuses the tab objects made in onFinishInflate, so it must be called after inflation.
     * selectedTab is left as it was unless its tab is no longer available.
     */
    public void setAvailableTabs(boolean frame, boolean fillet) {
        tabs = new ArrayList<>();
        if (frame) {
            tabs.add(frameTab);
        }
        if (fillet) {
            tabs.add(filletTab);
        }
        tabView.setData(tabs);
        // When both flags are false the list is empty and the selection and seek bar stay as they
        // were.
        if (!tabs.isEmpty() && !tabs.contains(selectedTab)) {
            selectedTab = tabs.get(0);
            tabView.setChecked(0);
            updateSeekBar();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = findViewById(R.id.collage_border_seekbar);
        tabView = findViewById(R.id.tab_layout);
        tabView.setItemLayoutId(R.layout.item_bottom_tab);
        tabView.setImageViewHighlight(true);
        tabView.setDividerVisibility(BottomTabView.VISIBLE);
        tabView.setOnItemClickListener(new BottomTabView.TabSelectListener() {
            @Override
            public void onTabSelected(int position, TabItem item) {
                // Any tab clicked becomes the selection; the bar then shows its stored value.
                selectedTab = item;
                updateSeekBar();
            }
        });

        tabs = new ArrayList<>();
        frameTab = new TabItem();
        frameTab.setResId(R.drawable.icon_edit_border_frame);
        tabs.add(frameTab);
        filletTab = new TabItem();
        filletTab.setResId(R.drawable.icon_edit_border_fillet);
        tabs.add(filletTab);

        tabView.setData(tabs);
        // Frame is first in the list, so checking index 0 matches setting frameTab as the
        // selection.
        tabView.setChecked(0);
        selectedTab = frameTab;
        updateSeekBar();

        OnNumSeekBarChangeListener listener = new OnNumSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar2, int progress, boolean fromUser) {
                // Progress is recorded and forwarded only while a listener is set; with no
                // listener the stored values keep their previous numbers.
                if (progressListener != null) {
                    if (selectedTab == frameTab) {
                        frameProgress = progress;
                        progressListener.onFrameProgress(progress);
                    } else if (selectedTab == filletTab) {
                        filletProgress = progress;
                        progressListener.onFilletProgress(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(CustomNumSeekBar seekBar2) {

            }

            @Override
            public void onStopTrackingTouch(CustomNumSeekBar seekBar2) {

            }
        };
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    public interface OnProgressListener {
        void onFrameProgress(int progress);

        void onFilletProgress(int progress);
    }
}
