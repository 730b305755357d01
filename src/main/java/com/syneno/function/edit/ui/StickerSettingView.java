/*
 * Bottom settings panel for editing a sticker: four tabs switch between brush, eraser, saturation
 * and transparency controls, and its seek bars and stiff/soft toggles send their values to a
 * StickerEditor. The view registers itself as the editor's setting listener and the top view's tab
 * listener, so undo, reset, clear and origin-touch events come back here. For each sticker, keyed
 * by its hashCode, it counts saturation steps and brush steps, and shows the active mode's count
 * as the top view's one-step and two-step buttons. Views are bound in onFinishInflate; setTopView
 * and setEditStickerView must be called before editing, since several callbacks use topView and
 * editor without null checks.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.absbase.utils.DeviceUtils;
import com.android.absbase.utils.ResourceUtils;
import com.kooky.R;
import com.syneno.bean.EffectItem;
import com.syneno.function.collage.ui.CollageSeekBar;
import com.syneno.function.sticker.StickerEditor;
import com.syneno.function.sticker.emoji.ui.StickerEditSettingListener;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.OnNumSeekBarChangeListener;
import com.syneno.utils.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppHelper;
import unnamed.BeanItem;
import unnamed.ImageEditLayer;

public class StickerSettingView extends LinearLayout implements View.OnClickListener,
		StickerEditSettingListener, StickerSettingTopView.StickerTabListener, OnNumSeekBarChangeListener {
	private final int selectedColor;
	private BottomTabView tabLayout;
	/**
	 * Last tab handled by selectTab; selecting it again is ignored, and it stays null until an
	 * editor is attached.
	 */
	private BottomTabView.TabItem currentTab;
	private ArrayList<BottomTabView.TabItem> tabItems;
	
	/**
	 * Fixed tab items, compared by identity in selectTab and created in initViews with extra IDs 0
	 * to 3 in this order.
	 */
	private BottomTabView.TabItem brushTab;
	private BottomTabView.TabItem eraserTab;
	private BottomTabView.TabItem saturationTab;
	private BottomTabView.TabItem transparencyTab;
	
	private StickerEditor editor;
	private StickerSettingTopView topView;
	
	/// Brush
	private ViewGroup brushLayout;
	/**
	 * Brush width bar: its progress goes straight to setPaintWidth, and it is the only bar that
	 * shows the width circle while dragged.
	 */
	private CollageSeekBar seekBar;
	private TextView stiffBrushText;
	private TextView softBrushText;
	
	/// Saturation
	private ViewGroup saturationLayout;
	private CollageSeekBar saturationSeekBar;

	private ViewGroup transparencyLayout;
	private CollageSeekBar alphaSeekBar;
	
	/// Save Recod buttion status
	private Map<Integer, Integer> saturationSteps = new HashMap<>();
	/**
	 * Step counts per sticker, keyed by hashCode: saturationSteps for saturation and transparency,
	 * brushSteps for brush and eraser. Stickers with equal hash codes share counts. A count of 2
	 * or more shows both step buttons, 1 shows only the one-step button, and 0 or less shows none.
	 */
	private Map<Integer, Integer> brushSteps = new HashMap<>();
	/**
	 * Every read of the two maps unboxes the value for this key, so an entry must be put first
	 * (setEditStickerView, onStickerSelected, setVisibility), or a NullPointerException follows.
	 */
	private int currentBeanId;
	
	/**
	 * 1 = eraser (paint mode 1), 2 = brush (paint mode 0), 3 = saturation or transparency; decides
	 * which count undo and reset act on.
	 */
	private int mode = 1;
	
	/// Icon
	private Drawable stiffDrawable;
	private Drawable softDrawable;
	
	public StickerSettingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StickerSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Bounds are set because setCompoundDrawables uses the drawable's existing bounds. Both
		// icons start from the same normal resource until selectStiffBrush swaps them.
		stiffDrawable = getResources().getDrawable(R.drawable.icon_edit_doodle_stiff_normal);
		stiffDrawable.setBounds(0, 0, stiffDrawable.getMinimumWidth(), stiffDrawable.getMinimumHeight());
		softDrawable = getResources().getDrawable(R.drawable.icon_edit_doodle_stiff_normal);
		softDrawable.setBounds(0, 0, softDrawable.getMinimumWidth(), softDrawable.getMinimumHeight());
		selectedColor = getResources().getColor(R.color.edit_stiff_or_soft_select);
	}
	
	/**
	 * Marks one brush text as selected, moves the select icon onto it, and sends paint style 0
	 * (stiff) or 1 (soft) when an editor is attached.
	 */
	private void selectStiffBrush(boolean stiff) {
		if (stiff) {
			stiffBrushText.setSelected(true);
            // The flag is the inverse of the selection: false gives the stiff text the select icon
            // and the soft text the normal one.
            updateBrushDrawables(Boolean.FALSE);
			// updateBrushDrawables replaced both fields, so the new drawables must be set on the
			// texts again.
			stiffBrushText.setCompoundDrawables(stiffDrawable, null, null, null);
			softBrushText.setSelected(false);
			softBrushText.setCompoundDrawables(softDrawable, null, null, null);
			if (editor != null) {
				editor.setPaintStyle(0);
			}
		} else {
			stiffBrushText.setSelected(false);
            updateBrushDrawables(Boolean.TRUE);
			stiffBrushText.setCompoundDrawables(stiffDrawable, null, null, null);
			softBrushText.setSelected(true);
			softBrushText.setCompoundDrawables(softDrawable, null, null, null);
			if (editor != null) {
				editor.setPaintStyle(1);
			}
		}
	}
	
	/**
	 * Loads new drawables on each call, with bounds from their minimum size; true puts the select
	 * icon in softDrawable, false puts it in stiffDrawable.
	 */
	private void updateBrushDrawables(Boolean stiff) {
        if (stiff) {
            stiffDrawable = getResources().getDrawable(
                    R.drawable.icon_edit_doodle_stiff_normal);
            stiffDrawable
                    .setBounds(0, 0, stiffDrawable.getMinimumWidth(),
                            stiffDrawable.getMinimumHeight());
            softDrawable = getResources().getDrawable(R.drawable.icon_edit_doodle_soft_select);
            softDrawable.setBounds(0, 0, softDrawable.getMinimumWidth(), softDrawable.getMinimumHeight());
        } else {
            stiffDrawable = getResources().getDrawable(
                    R.drawable.icon_edit_doodle_soft_select);
            stiffDrawable
                    .setBounds(0, 0, stiffDrawable.getMinimumWidth(),
                            stiffDrawable.getMinimumHeight());
            softDrawable = getResources().getDrawable(R.drawable.icon_edit_doodle_stiff_normal);
            softDrawable.setBounds(0, 0, softDrawable.getMinimumWidth(), softDrawable.getMinimumHeight());
        }
	}
	
	/**
	 * Enters mode 3 without changing the editor's paint mode, then shows the origin button and
	 * step buttons from this sticker's saturation count; for example, a count of 1 shows only the
	 * one-step button.
	 */
	private void showSaturationSteps() {
		setMode(3);
		if (topView != null) {
			topView.setOriginVisibility(true);
			int step = saturationSteps.get(currentBeanId);
			if (step >= 2) {
				topView.setTwoStepBtnShow(true);
				topView.setOneStepBtnShow(true);
			} else if (step >= 1) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(false);
			} else {
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
			}
		} 
	}
	
	/**
	 * Sets mode 2 and shows the brush count on the step buttons; selectTab may then change the
	 * mode to 1 for the eraser.
	 */
	private void showBrushSteps() {
		setMode(2);
		if (topView != null) {
			topView.setOriginVisibility(true);
			int step = brushSteps.get(currentBeanId);
			if (step >= 2) {
				topView.setTwoStepBtnShow(true);
				topView.setOneStepBtnShow(true);
			} else if (step >= 1) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(false);
			} else {
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
			}
		} 
	}
	
	/**
	 * Zeroes every count but keeps the keys. Replacing the value of an existing key is not a
	 * structural change, so calling put while iterating keySet does not throw
	 * ConcurrentModificationException.
	 */
	private void resetSteps() {
		for (Integer key: saturationSteps.keySet()) {
			saturationSteps.put(key, 0);
		}
		for (Integer key: brushSteps.keySet()) {
			brushSteps.put(key, 0);
		}
	}
	
	private void initViews() {
		tabLayout = (BottomTabView) findViewById(R.id.tab_layout);
		tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
		tabLayout.setTabColors(
				ResourceUtils.getColor(R.color.edit_indicatorview_color),
				Color.WHITE, true);
		tabLayout.setImageViewHighlight(true);
		tabLayout.setIndicatorColor(
				getResources().getColor(R.color.edit_indicatorview_color));
		tabLayout.updateIndicator(
				ResourceUtils.getDimensionPixelSize(R.dimen.emoji_tab_indicator_width),
				ResourceUtils.getDimensionPixelSize(R.dimen.emoji_tab_indicator_height),
				DeviceUtils.dpToPxInt(13.7f));
		tabLayout.setDividerVisibility(View.VISIBLE);
		tabLayout.setOnItemClickListener(new BottomTabView.OnItemClickListener() {
			@Override
			public void onTabSelected(int position, 
	    			BottomTabView.TabItem tab) {
				selectTab(tab);
			}
		});

		tabItems = new ArrayList<>();
		brushTab = new BottomTabView.TabItem();
		brushTab.setResId(R.drawable.icon_edit_doodle_doodle1);
		brushTab.putExtra("ID", 0);
		tabItems.add(brushTab);

		eraserTab = new BottomTabView.TabItem();
		eraserTab.setResId(R.drawable.icon_edit_doodle_eraser1);
		eraserTab.putExtra("ID", 1);
		tabItems.add(eraserTab);
		 
		saturationTab = new BottomTabView.TabItem();
		saturationTab.setResId(R.drawable.icon_edit_adjust_saturation1);
		saturationTab.putExtra("ID", 2);
		tabItems.add(saturationTab);

		transparencyTab = new BottomTabView.TabItem();
		transparencyTab.setResId(R.drawable.icon_edit_stickers_transparency1);
		transparencyTab.putExtra("ID", 3);
		tabItems.add(transparencyTab);

		tabLayout.setData(tabItems);

		// Index 0 is the brush tab, which matches the selectTab(brushTab) call in resetAll.
		tabLayout.setChecked(0);
		
		brushLayout = (ViewGroup) findViewById(R.id.brush_layout);
		saturationLayout = (ViewGroup) findViewById(R.id.saturation_layout);
        transparencyLayout = (ViewGroup) findViewById(R.id.transparency_layout);
		seekBar = (CollageSeekBar) findViewById(R.id.seekbar);
        seekBar.setNumBgTumb(getResources().getDrawable(R.drawable.seek_bar_bg_white1));
		seekBar.setProgressBgTumb(AppHelper.getContext().getResources()
                .getDrawable(R.color.edit_seekbar_shadow));
		seekBar.setProgressTumb(AppHelper.getContext().getResources()
                .getDrawable(R.color.edit_seekbar_bg));
		seekBar.setOnSeekBarChangeListener(this);
		stiffBrushText = (TextView) findViewById(R.id.stiff_brush);
		softBrushText = (TextView) findViewById(R.id.soft_brush);
		/// Setup seekBars
        saturationSeekBar = (CollageSeekBar)
                findViewById(R.id.seekbar_saturation);
        alphaSeekBar = (CollageSeekBar) findViewById(R.id.seekbar_alpha);
        saturationSeekBar.setNumBgTumb(getResources().getDrawable(R.drawable.seek_bar_bg_white1));
        saturationSeekBar.setProgressBgTumb(AppHelper.getContext().getResources()
                .getDrawable(R.color.edit_seekbar_shadow));
        saturationSeekBar.setProgressTumb(AppHelper.getContext().getResources()
                .getDrawable(R.color.edit_seekbar_bg));
        alphaSeekBar.setNumBgTumb(getResources().getDrawable(R.drawable.seek_bar_bg_white1));
        alphaSeekBar.setProgressBgTumb(AppHelper.getContext().getResources()
                .getDrawable(R.color.edit_seekbar_shadow));
        alphaSeekBar.setProgressTumb(AppHelper.getContext().getResources()
                .getDrawable(R.color.edit_seekbar_bg));
        saturationSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);

        stiffBrushText.setOnClickListener(this);
        softBrushText.setOnClickListener(this);
        
		FontUtils.applyFonts(stiffBrushText, softBrushText);
		
		// No editor or top view is attached yet, so selectTab returns at once and the null checks
		// limit the rest to view state.
		resetAll();
	}
	
	/**
	 * Only modes 1 and 2 reach the editor; mode 3 only records the state.
	 */
	private void setMode(int newMode) {
		mode = newMode;
		switch (mode) {
		case 1: {
			if (editor != null)
				editor.setPaintMode(1);
			break;
		}
		case 2: {
			if (editor != null)
				editor.setPaintMode(0);
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * Brush and eraser share the brush layout and brush counts and enable painting. Saturation and
	 * transparency disable painting and both use mode 3 and the saturation counts.
	 */
	private void selectTab(BottomTabView.TabItem tab) {
		if (editor == null)
			return;
		if (currentTab == tab) 
			return;
		currentTab = tab;
		if (tab == eraserTab || tab == brushTab) {
			saturationLayout.setVisibility(View.GONE);
			brushLayout.setVisibility(View.VISIBLE);
			transparencyLayout.setVisibility(View.GONE);
			showBrushSteps();
			if (editor != null) {	
				editor.setCanPaint(true);
				if (tab == eraserTab) {
					// Overrides the mode 2 that showBrushSteps just set.
					setMode(1);
				} else if (tab == brushTab) {
					setMode(2);
				}
			}
		} else if (tab == saturationTab) {
			brushLayout.setVisibility(View.GONE);
			saturationLayout.setVisibility(View.VISIBLE);
			transparencyLayout.setVisibility(View.GONE);
			showSaturationSteps();
			editor.setCanPaint(false);
		} else if (tab == transparencyTab) {
			brushLayout.setVisibility(View.GONE);
			saturationLayout.setVisibility(View.GONE);
			transparencyLayout.setVisibility(View.VISIBLE);
			showSaturationSteps();
			editor.setCanPaint(false);
		}
	}
	
	@Override
	public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
		int id = seekBar.getId();
		if (editor == null) 
			return;
		if (id == R.id.seekbar) {
			// Only the brush bar turns on the width circle while it is being dragged.
			editor.setDrawPaintWidthCircle(true);
		}
	}

	@Override
	public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
		if (editor == null) 
			return;
		int id = seekBar.getId();
		if (id == R.id.seekbar) {
			editor.setDrawPaintWidthCircle(false);
		} else {
			// Releasing the saturation or alpha bar counts one saturation step. For example, a
			// count of 1 becomes 2, both buttons show, the 2 is stored, and then editor.redo is
			// called.
			int step = saturationSteps.get(currentBeanId) + 1;
			if (step >= 2) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(true);
			} else if (step >= 1) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(false);
			} else {
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
			}
			saturationSteps.put(currentBeanId, step);
			editor.redo();
		}
	}

	@Override
	public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
		int id = seekBar.getId();
		switch (id) {
		case R.id.seekbar_saturation: {
			if (editor != null && editor.getCurrentBean() instanceof EffectItem)
				((EffectItem) editor.getCurrentBean()).setAdjustSaturation(progress * 1.0f / 50);
			break;
		}
		case R.id.seekbar_alpha: {
			if (editor != null)
				editor.setPaintAlpha(progress / 100f);
			break;
		}
		case R.id.seekbar: {
			if (editor != null)
				editor.setPaintWidth(progress);
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/// Operations
	public void cancelEdit() {
		// Ends editing by saving: hides the top view and its step buttons, turns painting back on,
		// notifies the listener, then resets the panel.
		topView.setVisibility(View.GONE);
		topView.setOneStepBtnShow(false);
		topView.setTwoStepBtnShow(false);
		editor.setCanPaint(true);
		editor.save();
		if (settingListener != null)
			settingListener.onEditFinished();
		resetAll();
	}
	
	/**
	 * Saturation 50 maps to factor 1.0 in onProgressChanged.
	 */
	public void resetSeekBars() {
		saturationSeekBar.setProgress(50);
		alphaSeekBar.setProgress(0);
	}
	
	/**
	 * Returns to the brush tab with all counts zeroed, default seek bars, and a stiff brush at
	 * progress 50. selectTab does nothing if the brush tab is already current.
	 */
	public void resetAll() {
        tabLayout.setChecked(0);
		selectTab(brushTab);
		resetSteps();
		showBrushSteps();
		resetSeekBars();
		resetBrushSelection();
	}
	
	@Override
	public void onStickerChanged() {
		
	}

	@Override
	public void onStickerSelected(BeanItem effectItem) {
		// Any selection that is not an EffectItem is ignored.
		ImageEditLayer bean = null;
		if (effectItem instanceof EffectItem) {
			bean = (EffectItem) effectItem;
		}
        if (bean == null) {
            return;
        }
		currentBeanId = bean.hashCode();
		if (!saturationSteps.containsKey(currentBeanId)) {
			saturationSteps.put(currentBeanId, 0);
		}
		if (!brushSteps.containsKey(currentBeanId)) {
			brushSteps.put(currentBeanId, 0);
		}
		// The count shown depends on the current mode: mode 3 uses the saturation count, and modes
		// 1 and 2 use the brush count.
		int num;
		if (mode == 3) {
			num = saturationSteps.get(currentBeanId);
		} else {
			num = brushSteps.get(currentBeanId);
		}
		if (num >= 2) {
			topView.setTwoStepBtnShow(true);
			topView.setOneStepBtnShow(true);
		} else if (num >= 1) {
			topView.setOneStepBtnShow(true);
			topView.setTwoStepBtnShow(false);
		} else {
			topView.setOneStepBtnShow(false);
			topView.setTwoStepBtnShow(false);
		}
		
		/// Saturation
		saturationSeekBar.setProgress(
				(int)(bean.getAdjustSaturation() * 50));
		// The bean's values are loaded by the inverse of onProgressChanged: saturation 1.0 gives
		// progress 50, and an offset of 0.25 gives 25.
		alphaSeekBar.setProgress(
				(int) (bean.getAdjustOffset() * 100));
		
		/// Brush
		bean.getFillMode();
		// Blur type 1 selects the soft brush; any other value selects the stiff brush.
		if (bean.getBlurType() == 1) {
			selectStiffBrush(false);
		} else {
			selectStiffBrush(true);
		}
		seekBar.setProgress(bean.getStrokeSize());
	}

	/**
	 * Same ending as cancelEdit, but it calls editor.undo instead of save.
	 */
	public void discardEdit() {
		topView.setVisibility(View.GONE);
		topView.setOneStepBtnShow(false);
		topView.setTwoStepBtnShow(false);
		editor.setCanPaint(true);
		editor.undo();
		if (settingListener != null)
			settingListener.onEditFinished();
		resetAll();
	}

	@Override
	public void onUndo() {
		// Lowers the active mode's count by one and refreshes the buttons; for example, 2 becomes
		// 1 and the two-step button hides. Mode 3 then calls enterEditMode and reloads both bars
		// from the current bean. Modes 1 and 2 call exitEditMode and restore the default brush
		// once the count reaches 0 or less.
		if (mode == 3) {
			int step = saturationSteps.get(currentBeanId) - 1;
			if (step >= 2) {
				topView.setTwoStepBtnShow(true);
				topView.setOneStepBtnShow(true);
			} else if (step >= 1) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(false);
			} else {
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
			}
			saturationSteps.put(currentBeanId, step);
			editor.enterEditMode();
			BeanItem bean = editor.getCurrentBean();
			if (bean != null && bean instanceof EffectItem) {
				ImageEditLayer eb = (EffectItem) bean;
				saturationSeekBar.setProgress(
						(int)(eb.getAdjustSaturation() * 50));
				alphaSeekBar.setProgress(
						(int) (eb.getAdjustOffset() * 100));
			}
		} else if (mode == 1 || mode == 2) {
			int step = brushSteps.get(currentBeanId) - 1;
			if (step >= 2) {
				topView.setTwoStepBtnShow(true);
				topView.setOneStepBtnShow(true);
			} else if (step >= 1) {
				topView.setOneStepBtnShow(true);
				topView.setTwoStepBtnShow(false);
			} else {
				topView.setOneStepBtnShow(false);
				topView.setTwoStepBtnShow(false);
				resetBrushSelection();
			}
			brushSteps.put(currentBeanId, step);
			editor.exitEditMode();
		}
	}
	
	/**
	 * Default brush: progress 50 with the stiff style.
	 */
	public void resetBrushSelection() {
        seekBar.setProgress(50);
		selectStiffBrush(true);
	}
	
	@Override
	public void onOriginTouch(boolean originOnTouch) {
		// Passes the origin button's touch state straight to setShowSrc.
		editor.setShowSrc(originOnTouch);
	}

	/**
	 * Optional; notified by cancelEdit, discardEdit and the no-sticker path in setVisibility.
	 */
	private EditSettingListener settingListener;
	public interface EditSettingListener {
		void onEditFinished();
	}
	
	/**
	 * Reset
	 */
	@Override
	public void onReset() {
		// Zeroes only the active mode's count and hides both step buttons. Mode 3 restores the
		// default bars and calls resetAdjustment; modes 1 and 2 restore the default brush and call
		// clear.
		if (mode == 3) {
			saturationSteps.put(currentBeanId, 0);
			topView.setOneStepBtnShow(false);
			topView.setTwoStepBtnShow(false);
			resetSeekBars();
			editor.resetAdjustment();
		} else if (mode == 1 || mode == 2) {
			brushSteps.put(currentBeanId, 0);
			topView.setOneStepBtnShow(false);
			topView.setTwoStepBtnShow(false);
			resetBrushSelection();
			editor.clear();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two brush texts registered in initViews use this listener.
		switch (v.getId()) {
        case R.id.soft_brush:
            selectStiffBrush(false);
            break;
		case R.id.stiff_brush:
            selectStiffBrush(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initViews looks up the inflated children, so it must run after super.
		initViews();
	}
	
	// Handle touch events
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so it does not pass through the panel to views behind it.
		return true;
	}

	@Override
	public void onStickerCleared() {
		// Each clear counts as one brush step; for example, 0 becomes 1 and only the one-step
		// button shows.
		int step = brushSteps.get(currentBeanId) + 1;
		if (step >= 2) {
			topView.setTwoStepBtnShow(true);
			topView.setOneStepBtnShow(true);
		} else if (step >= 1) {
			topView.setOneStepBtnShow(true);
			topView.setTwoStepBtnShow(false);
		} else {
			topView.setOneStepBtnShow(false);
			topView.setTwoStepBtnShow(false);
		}
		brushSteps.put(currentBeanId, step);
	}
	
	/**
	 * Requires a current bean, whose hashCode becomes the key, and overwrites its counts with 0.
	 * It then takes the editor's setting callbacks and selects the brush tab, which now works
	 * because an editor is attached, unless that tab is already current.
	 */
	public void setEditStickerView(StickerEditor editor) {
		this.editor = editor;
		currentBeanId = editor.getCurrentBean().hashCode();
		saturationSteps.put(currentBeanId, 0);
		brushSteps.put(currentBeanId,  0);
		this.editor.setStickerEditSettingListener(this);
		selectTab(brushTab);
	}

	public void setStickerSettingListener(EditSettingListener listener) {
		this.settingListener = listener;
	}
	
	/**
	 * Shows the top view and takes its tab callbacks; it must be set before any step buttons are
	 * updated.
	 */
	public void setTopView(StickerSettingTopView topView) {
		this.topView = topView;
		topView.setVisibility(View.VISIBLE);
		this.topView.setStickerTopTabListener(this);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Showing the panel with no current sticker ends editing as cancelEdit does (save, notify,
		// reset) and hides the panel again; the nested setVisibility(GONE) skips this branch.
		// Otherwise, a newly current sticker gets zero counts.
		if (visibility == View.VISIBLE) {
			if (editor != null) {
				BeanItem item = editor.getCurrentBean();
				if (item == null) {
					setVisibility(View.GONE);
					topView.setVisibility(View.GONE);
					topView.setOriginVisibility(true);
					topView.setOneStepBtnShow(false);
					topView.setTwoStepBtnShow(false);
					editor.setCanPaint(true);
					editor.save();
					if (settingListener != null)
						settingListener.onEditFinished();
					resetAll();
					return;
				}
				currentBeanId = editor.getCurrentBean().hashCode();
				if (!saturationSteps.containsKey(currentBeanId)) {
					saturationSteps.put(currentBeanId, 0);
				}
				if (!brushSteps.containsKey(currentBeanId)) {
					brushSteps.put(currentBeanId, 0);
				}
			}
		}
	}
}
