/*
 * A toolbar of reset, undo, redo and "origin" buttons for sticker editing that reports user
 * actions to one StickerTabListener. The buttons are found in onFinishInflate, so every other
 * method that touches them must run after inflation finishes. Clicks are dispatched by view id,
 * while the origin button reports press and release through a touch listener instead. The show and
 * visibility setters act only when a button's visibility actually changes, and originVisible
 * decides whether the origin button follows the undo button.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.absbase.ui.widget.RippleImageView;
import com.android.absbase.utils.ResourceUtils;
import com.kooky.R;

public class StickerSettingTopView extends RelativeLayout implements View.OnClickListener {

  private StickerTabListener listener;

  RippleImageView resetButton;
  RippleImageView undoButton;
  RippleImageView originButton;
  RippleImageView forwardButton;
  /**
   * Gates whether setOneStepBtnShow also shows or hides the origin button alongside undo.
   */
  private boolean originVisible = true;

  public interface StickerTabListener {
    void onUndo();

    /**
     * Empty by default, so listeners that do not support redo can leave it out.
     */
    default void onRedo() {
    }

    void onReset();

    void onOriginTouch(boolean begin);
  }

  public StickerSettingTopView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StickerSettingTopView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * A nonzero count selects the highlighted icon for undo or redo, and zero selects the normal
   * one.
   */
  public void updateIcons(int undo, int forward) {
    if (undo != 0) {
      undoButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_before_highlight));
    } else {
      undoButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_before_normal));
    }

    if (forward != 0) {
      forwardButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_after_highlight));
    } else {
      forwardButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_after_normal));
    }
  }

  public void setResetVisible(boolean isVisible) {
    if (isVisible) {
      resetButton.setVisibility(VISIBLE);
    } else {
      resetButton.setVisibility(GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // With no listener set, clicks are ignored. The origin button has no case below, so its clicks
    // are also dropped.
    if (listener == null) {
      return;
    }
    switch (v.getId()) {
      case R.id.sticker_reset:
        listener.onReset();
        break;
      case R.id.sticker_undo:
        listener.onUndo();
        break;
      case R.id.sticker_forward:
        listener.onRedo();
        break;
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    undoButton = findViewById(R.id.sticker_undo);
    forwardButton = findViewById(R.id.sticker_forward);
    resetButton = findViewById(R.id.sticker_reset);
    originButton = findViewById(R.id.sticker_origin);

    undoButton.setOnClickListener(this);
    forwardButton.setOnClickListener(this);
    resetButton.setOnClickListener(this);
    originButton.setOnClickListener(this);

    originButton.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (listener == null) {
          return false;
        }
        // Down reports the start of a press, and up or cancel reports its end so the listener
        // always gets a release; move events are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          listener.onOriginTouch(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
          listener.onOriginTouch(false);
        }
        // Returning false lets the event continue to the button's own click and ripple handling.
        return false;
      }
    });
  }

  public void setOneStepBtnShow(boolean show) {
    // Origin follows undo only while originVisible is true; otherwise its current visibility is
    // left as it is.
    if (show && undoButton.getVisibility() != VISIBLE) {
      undoButton.setVisibility(VISIBLE);
      if (originVisible) {
        originButton.setVisibility(VISIBLE);
      }
    } else if (!show && undoButton.getVisibility() == VISIBLE) {
      undoButton.setVisibility(GONE);
      if (originVisible) {
        originButton.setVisibility(GONE);
      }
    }
  }

  public void setOriginVisibility(boolean visibility) {
    // Stores the flag only. It does not change the origin button now and takes effect on the next
    // undo visibility change.
    originVisible = visibility;
  }

  public void setStickerTopTabListener(StickerTabListener listener) {
    this.listener = listener;
  }

  public void setTwoStepBtnShow(boolean show) {
    // Like setResetVisible, but it changes the reset button only when its current visibility
    // differs from the one requested.
    if (show && resetButton.getVisibility() != VISIBLE) {
      resetButton.setVisibility(VISIBLE);
    } else if (!show && resetButton.getVisibility() == VISIBLE) {
      resetButton.setVisibility(GONE);
    }
  }
}
