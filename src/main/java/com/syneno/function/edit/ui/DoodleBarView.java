/*
 * Bottom bar that drives a GraffitoView. Its three tabs (ids 1, 2 and 3) switch between a picker
 * of image and color brushes, a size slider for the brush and a size slider for the eraser.
 * setGraffitoView must be called before initTabs, because initTabs configures that view, builds
 * the picker and then resets the brush state. Brush and eraser sizes are kept as slider progress
 * and turned into pixels with sizeUnit. After strokes, undo, redo and reset it may tell the
 * DoodleBarListener whether the painting is modified, and it refreshes the undo/redo icons on the
 * top view given to setTopView.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.android.absbase.utils.DeviceUtils;
import com.android.absbase.utils.ResourceUtils;
import com.kooky.R;
import com.syneno.function.collage.ui.CollageSeekBar;
import com.syneno.function.graffiti.GraffitoView;
import com.syneno.ui.view.AnimatedRadioGroup;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.BottomTabView.TabItem;
import com.syneno.ui.view.BottomTabView.TabSelectListener;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.CustomRadioButton;
import com.syneno.ui.view.IndicativeHorizontalScrollView;
import com.syneno.ui.view.OnNumSeekBarChangeListener;

import java.util.ArrayList;

import unnamed.AppHelper;
import unnamed.EmojiAssets;

public class DoodleBarView extends LinearLayout implements StickerSettingTopView.StickerTabListener,
    View.OnClickListener {

  /**
   * Starting sizes in slider progress units, not pixels; resetBrushState copies both back into
   * brushSize and eraserSize.
   */
  private static int defaultEraserSize = 50;
  private static int defaultBrushSize = 50;

  private GraffitoView graffitoView;
  private BottomTabView tabLayout;
  private StickerSettingTopView topView;
  private DoodleBarListener doodleBarListener;
  private Animation animationIn, animationOut;
  private AnimatedRadioGroup brushesGroup;
  /**
   * Pixels per slider step, a quarter of one dp. It is computed once when the class loads, so
   * progress 50 gives a width of 12.5 dp in pixels.
   */
  public static final float sizeUnit = DeviceUtils.dpToPx(AppHelper.getContext(), 1.0F) * 0.25f;
  private LinearLayout seekbarLayout;
  private CollageSeekBar seekBar;
  private TabItem doodleTab, sizeTab, eraserTab;
  /**
   * Type of the last picked button whose type was not 0. It starts at 0 and is passed to
   * resetPainting in onReset.
   */
  private int mosaicType;

  public int getMosaicType() {
    return mosaicType;
  }

  private ArrayList<TabItem> tabs;
  /**
   * 0 after an image brush is picked, 2 after any other. It is written back to the GraffitoView
   * whenever the doodle or size tab replaces the eraser type.
   */
  private int brushType = 2;
  private boolean hasMosaic = true;

  private boolean saveStatus = false;

  /**
   * Only the first non-null bitmap becomes the base bitmap. Nothing sets this back to true, so
   * every later bitmap replaces the source instead.
   */
  private boolean firstBitmap = true;

  /**
   * Holds the "tabid" extra of the last tab applied. The seek bar listener reads it to decide
   * whether progress changes the brush or the eraser.
   */
  private int currentTabId;
  private int brushSize;
  private int eraserSize;
  /**
   * Tag of the checked picker button. Tags are handed out in the order buttons are added, so this
   * is also the child index, provided the group starts empty.
   */
  private int selectedPosition;
  private IndicativeHorizontalScrollView brushesScrollView;

  public DoodleBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DoodleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Needs initBrushViews to have run, since it touches the tab layout, the picker and the slider.
   * It applies the doodle tab's settings by calling onTabSelected itself.
   */
  private void resetBrushState() {
    brushSize = defaultBrushSize;
    eraserSize = defaultEraserSize;
    selectedPosition = 0;
    tabLayout.setChecked(0);
    onTabSelected(doodleTab);
  }

  /**
   * Emoji buttons come first and color buttons after them. Each is size by size with a 26 dp left
   * margin. An emoji whose bitmap fails to load is skipped and uses up no tag, so the tags stay
   * contiguous.
   */
  private void initBrushViews() {
    brushesScrollView = findViewById(R.id.brushes_scrollview);
    brushesGroup = findViewById(R.id.brushes_grop);
    String[] doodleEmojis = getResources().getStringArray(R.array.doodle_emojis);
    int size = (int) ResourceUtils.getDimension(R.dimen.collage_bottom_uncheck_color_size);
    int margin = DeviceUtils.dpToPxInt(26.0F);
    int tag = 0;
    for (String emojiFilename : doodleEmojis) {
      CustomRadioButton brush = new CustomRadioButton(getContext());
      brush.setColorCircle(false);
      brush.setBackground(null);
      Bitmap bitmap = EmojiAssets.loadBitmap(emojiFilename);
      if (bitmap != null) {
        brush.setColorImage(bitmap);
        brush.setColorType(0);
        brush.setTag(tag);
        tag++;
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
        params.leftMargin = margin;
        brushesGroup.addView(brush, params);
      }

    }
    int[] colors = getResources().getIntArray(R.array.colors);
    for (int color : colors) {
      CustomRadioButton brush = new CustomRadioButton(getContext());
      brush.setColorValue(color);
      brush.setBackground(null);
      brush.setTag(tag);
      tag++;
      RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
      params.leftMargin = margin;
      brushesGroup.addView(brush, params);
    }
    // The last button also gets a right margin, so the scrolling row has equal padding at both
    // ends.
    RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) brushesGroup
        .getChildAt(brushesGroup.getChildCount() - 1).getLayoutParams();
    params.rightMargin = margin;
    brushesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        CustomRadioButton checkedButton = (CustomRadioButton) group.findViewById(checkedId);
        int colorBrush = checkedButton.getColor();
        int brushTypeTemp = checkedButton.getType();
        int imgResId = checkedButton.getImage();
        // Remembered so that returning to the doodle tab can check this same button again.
        selectedPosition = (int) checkedButton.getTag();
        // type 0 is an image brush, anything else a color brush
        if (brushTypeTemp == 0) {
          brushType = 0;
          // When getImage reports -1, the button's bitmap is handed over instead of a resource id.
          if (imgResId == -1) {
            graffitoView.setCustomResource(checkedButton.getBitmap());
          } else {
            graffitoView.setCustomResource(imgResId);
          }
        } else {
          brushType = 2;
          graffitoView.setBrushType(2);
          graffitoView.setColorType(brushTypeTemp);
          graffitoView.setBrushColor(colorBrush);
          // Only button types other than 0 reach mosaicType. Picking an image brush keeps the
          // previous value.
          mosaicType = brushTypeTemp;
        }

      }
    });

    seekbarLayout = findViewById(R.id.seekbar_layout);

    seekBar = findViewById(R.id.seekbar);
    seekBar.setOnSeekBarChangeListener(new OnNumSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(CustomNumSeekBar seekBar) {

      }

      @Override
      public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(CustomNumSeekBar seekBar, int progress,
          boolean fromUser) {
        // The slider is shared: tab 2 edits the brush and tab 3 the eraser, and on tab 1 progress
        // is ignored. For example, progress 40 on tab 3 stores eraserSize 40 and draws with width
        // 40 × sizeUnit.
        if (currentTabId == 2) {
          brushSize = progress;
          graffitoView.setBrushWidthAndDraw(progress * sizeUnit, true);
        } else if (currentTabId == 3) {
          eraserSize = progress;
          graffitoView.setEraserWidthAndDraw(progress * sizeUnit, true);
        }
      }
    });
  }

  private void resetPadding() {
    graffitoView.setContentPadding(0f);
  }

  private void releaseView() {
    graffitoView = null;
  }

  private Animation getAnimationIn() {
    if (animationIn == null) {
      animationIn = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
    } else {
      animationIn.reset();
    }
    return animationIn;
  }

  private Animation getAnimationOut() {
    if (animationOut == null) {
      animationOut = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
    } else {
      animationOut.reset();
    }
    return animationOut;
  }

  /**
   * Guarded against nulls because setVisibility can call it before the setters have run. The reset
   * button shows when there is at least one undo or redo step; undo 0 and redo 2 still shows it.
   */
  private void updateUndoRedoState() {
    if (graffitoView == null || topView == null) {
      return;
    }
    int undoCount = graffitoView.getStepCount();
    int redoCount = graffitoView.getForWardStepCount();
    topView.setResetVisible(redoCount != 0 || undoCount != 0);
    topView.updateIcons(undoCount, redoCount);
  }

  /**
   * Tabs without extras are ignored. Tab 1 shows the picker, tab 2 shows the slider at brushSize,
   * and tab 3 shows the slider at eraserSize and sets the brush type to 268435457.
   */
  private void onTabSelected(TabItem item) {
    if (item.getExtras() != null) {
      int onclickTabId = (int) item.getExtras().get("tabid");
      currentTabId = onclickTabId;

      boolean needChangeColor = false;

      // brush type 268435457 is the eraser
      switch (onclickTabId) {
        case 1:
          brushesScrollView.setVisibility(VISIBLE);
          seekbarLayout.setVisibility(GONE);
          ((CustomRadioButton) brushesGroup.getChildAt(selectedPosition)).setChecked(true);

          // Leaving the 268435457 type restores the remembered brushType. If the color type is
          // then 1, the current brush color is set again.
          if (graffitoView.getBrushType() == 268435457) {
            graffitoView.setBrushType(brushType);
            needChangeColor = true;
          }

          if (needChangeColor) {
            if (graffitoView.getColorType() == 1) {
              graffitoView.setBrushColor(graffitoView.getBrushColor());
            }
          }
          graffitoView.setHasPopView(true);
          // Tab 1 applies the stored brush width directly, because the slider stays hidden on this
          // tab.
          graffitoView.setBrushWidth(brushSize * sizeUnit);
          break;
        case 2:
          brushesScrollView.setVisibility(GONE);
          seekbarLayout.setVisibility(VISIBLE);
          seekBar.setProgress(brushSize);
          if (graffitoView.getBrushType() == 268435457) {
            graffitoView.setBrushType(brushType);
            needChangeColor = true;
          }

          if (needChangeColor) {
            if (graffitoView.getColorType() == 1) {
              graffitoView.setBrushColor(graffitoView.getBrushColor());
            }
          }
          graffitoView.setHasPopView(true);
          break;
        case 3:
          brushesScrollView.setVisibility(GONE);
          seekbarLayout.setVisibility(VISIBLE);
          seekBar.setProgress(eraserSize);

          // Tab 3 stores no brush type of its own; tabs 1 and 2 rebuild it from brushType.
          if (graffitoView.getBrushType() != 268435457) {
            graffitoView.setBrushType(268435457);
          }

          graffitoView.setHasPopView(true);
          graffitoView.setEraserWidth(eraserSize * sizeUnit);
          break;
      }
    }
  }

  /**
   * Receives true when the painting is reported as modified and false when it is back at its saved
   * state.
   */
  public interface DoodleBarListener {

    void onOriginTouch(boolean hasModify);
  }

  /**
   * Clears every step instead of stepping back one. It hides the top view and does not notify the
   * listener.
   */
  public void undo() {
    graffitoView.clearAllSteps();
    updateUndoRedoState();
    topView.setVisibility(GONE);
  }

  @Override
  public void onRedo() {
    graffitoView.redo();
    // The listener is told whether the painting differs from its saved state.
    if (doodleBarListener != null) {
      doodleBarListener.onOriginTouch(!graffitoView.isSaved());
    }
    updateUndoRedoState();
  }

  @Override
  public void onUndo() {
    graffitoView.undo();
    // The listener hears only when undoing returns the painting to its saved state. An undo that
    // leaves it modified sends nothing.
    if (graffitoView.isSaved()) {
      if (doodleBarListener != null) {
        doodleBarListener.onOriginTouch(false);
      }
    }
    updateUndoRedoState();
  }

  /**
   * Resets the painting through onReset before hiding the top view.
   */
  public void cancel() {
    this.onReset();
    topView.setVisibility(GONE);
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Once detached, the GraffitoView reference is gone. setGraffitoView must be called again
    // before the handlers that use it run.
    releaseView();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  public View getBrushesPopupView() {
    return null;
  }

  public void setBrushesPopupView(int visibility) {
  }

  public View getEraserPopupView() {
    return null;
  }

  public void setEraserPopupView(int visibility) {
  }

  /**
   * 涂鸦监听
   */
  public void setDoodleBarViewListener(DoodleBarListener listener) {
    doodleBarListener = listener;
  }

  /**
   * Does nothing when either the bitmap or the GraffitoView is null. In that case firstBitmap
   * stays true for the next call.
   */
  public void setGraffitiBitmap(Bitmap bitmap) {
    if (bitmap != null && graffitoView != null) {
      if (firstBitmap) {
        graffitoView.setBaseBitmap(bitmap, true);
        firstBitmap = false;
      } else {
        graffitoView.setSourceBitmap(bitmap);
      }

      graffitoView.setEnabled(true);
    }

  }

  public void setGraffitoView(GraffitoView graffitoView) {
    this.graffitoView = graffitoView;
  }

  public void setHasMosaic(boolean hasMosaic) {
    this.hasMosaic = hasMosaic;
  }

  public void setSaveStatus(boolean saveStatus) {
    this.saveStatus = saveStatus;
  }

  /**
   * Shows the top bar with its origin control hidden. It registers this bar, so the top bar's
   * undo, redo and reset actions arrive at onUndo, onRedo and onReset here.
   */
  public void setTopView(StickerSettingTopView topView) {
    this.topView = topView;
    this.topView.setVisibility(VISIBLE);
    this.topView.setOriginVisibility(false);
    this.topView.setStickerTopTabListener(this);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Refreshes the icons each time the bar is shown, so they match the current step counts.
    if (visibility == View.VISIBLE) {
      updateUndoRedoState();
    }
  }

  @Override
  public void onOriginTouch(boolean hasModify) {

  }

  /**
   * reset
   */
  @Override
  public void onReset() {

    graffitoView.resetPainting(mosaicType);
    // The listener hears only when the reset leaves the painting in its saved state.
    if (graffitoView.isSaved()) {
      if (doodleBarListener != null) {
        doodleBarListener.onOriginTouch(false);
      }
    }
    updateUndoRedoState();
  }

  /**
   * Order matters: the tab items get "tabid" extras 1 to 3 to match onTabSelected. initBrushViews
   * must come before resetBrushState, which checks a picker button and sets the slider views.
   */
  public void initTabs() {
    tabLayout = (BottomTabView) findViewById(R.id.tab_layout);
    tabLayout.setItemLayoutId(R.layout.item_bottom_tab_new);
    tabLayout.setOnItemClickListener(new TabSelectListener() {

      @Override
      public void onTabSelected(int location, TabItem item) {
        DoodleBarView.this.onTabSelected(item);
      }
    });
    tabLayout.setImageViewHighlight(false);
    tabLayout.setDividerVisibility(GONE);
    tabLayout.setProgressEnable(true);
    tabLayout.setShowTextView(false);
    tabLayout.configureItems(-3, -3,
        0, 0, 0, 0, 0, 0);
    tabLayout.setItemLayoutWidth(48);
    tabLayout.updateIndicator(
        ResourceUtils.getDimension(R.dimen.emoji_tab_indicator_width),
        ResourceUtils.getDimension(R.dimen.emoji_tab_indicator_height),
        0.0F);
    tabLayout.setIndicatorRadius(ResourceUtils.getDimension(R.dimen.emoji_tab_indicator_radius));
    tabs = new ArrayList<>();
    doodleTab = new TabItem();
    doodleTab.setResId(R.drawable.icon_edit_doodle_doodle);
    doodleTab.putExtra("tabid", 1);
    tabs.add(doodleTab);

    sizeTab = new TabItem();
    sizeTab.setResId(R.drawable.icon_edit_doodle_size);
    sizeTab.putExtra("tabid", 2);
    tabs.add(sizeTab);

    eraserTab = new TabItem();
    eraserTab.setResId(R.drawable.icon_edit_doodle_eraser);
    eraserTab.putExtra("tabid", 3);
    tabs.add(eraserTab);

    tabLayout.setData(tabs);
    initBrushViews();
    resetPadding();
    graffitoView.setEnabled(true);
    graffitoView.setOnDrawGraffitoListener(new GraffitoView.OnDrawGraffitoListener() {
      @Override
      public void onPaintStart(View view, float moveX, float moveY) {

      }

      @Override
      public void onTouchDown() {
        setEraserPopupView(GONE);
        setBrushesPopupView(GONE);
      }

      @Override
      public void onPaintEnd(View view, float stopX, float stopY) {
        // Sends true after a stroke that leaves the painting modified and false otherwise, then
        // refreshes the undo/redo icons.
        if (!graffitoView.isSaved()) {
          if (doodleBarListener != null) {
            doodleBarListener.onOriginTouch(true);
          }
        } else {
          if (doodleBarListener != null) {
            doodleBarListener.onOriginTouch(false);
          }
        }
        updateUndoRedoState();
      }
    });

    // brushType starts at 2, so the first brush is a color brush until an image button is picked.
    graffitoView.setBrushType(brushType);
    resetBrushState();
  }

}
