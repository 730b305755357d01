/*
 * Draggable vertical thumb whose position is the thumb container's topMargin, mapped linearly to
 * progress out of max. Touch moves pass the finger's raw-Y offset to scrollToY, which clamps it,
 * stores the progress and tells the listener with fromUser true. setProgress maps progress back to
 * a margin. animateText grows or shrinks the tip text view's width, and a Handler message sent
 * ANIM_DURATION later completes the show or hide. The thumb image is hidden while a drag is
 * tracked.
 */
package com.syneno.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kooky.R;
import com.syneno.utils.DimensionConstants;
import com.syneno.utils.FontUtils;

public class VerticalScrollBar extends RelativeLayout {
	private int max = 100;
	private int progress = 0;
	private TextView tipView;
	private ViewGroup thumbContainer;
	private ImageView thumbImage;
	private OnScrollBarChangeListener listener;
	private float touchStartY, thumbStartMargin; // touch down 時的 rawY 和 topMargin
	private Handler handler;
	private int textPadding;	// tipView左右兩邊的padding
	private boolean textVisible = false;
	private final int ANIM_DURATION = 240;	// 動畫時長
	/**
	 * animateText removes both codes before sending either one, so only the latest queued show or
	 * hide runs.
	 */
	private final int MSG_HIDE_TEXT = 200;
	private final int MSG_SHOW_TEXT = 201;

	public VerticalScrollBar(Context context) {
		super(context);
		initViews();
	}

	public VerticalScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initHandler(){
		// The no-argument Handler binds to the looper of the thread that builds the view.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == MSG_HIDE_TEXT){
					// The text view is collapsed only after the shrink animation has run, and
					// textVisible turns false at that point.
					tipView.setWidth(0);
					tipView.setVisibility(View.GONE);
					textVisible = false;
				}else if (msg.what == MSG_SHOW_TEXT){
					textVisible = true;
					// The text is set only after the widening animation, so it is not drawn while
					// the view grows.
					tipView.setText(msg.obj == null ? null : msg.obj.toString());
				}
			}
		};
	}
	/** 拖動更動時調用 */
	private void scrollToY(float y){
		// maxValue is the thumb's travel. For example, with a height of 1000 and a thumb of 100,
		// maxValue is 900, and y = 450 gives progress 50 when max is 100.
		int maxValue = getHeight() - thumbContainer.getHeight();
		if (y < 0)
			y = 0;
		if (y > maxValue)
			y = maxValue;
		int progress = (int) (getMax() * (1.0f * y / maxValue));
		setProgress(progress);
		if (listener != null)
			listener.onProgressChanged(this, progress, true);
	}
	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.scrollbar_layout, this, true);
		thumbContainer = findViewById(R.id.layout);
		tipView = findViewById(R.id.tv);
		FontUtils.applyFont(tipView);
		thumbImage = findViewById(R.id.iv);
		textVisible = false;
		tipView.setVisibility(View.GONE);
		// The thumb is pinned to the top-right corner, so topMargin alone sets its vertical
		// position.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbContainer.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp.height = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_scroll_bar_height);
		thumbContainer.setLayoutParams(lp);
		thumbContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartY = event.getRawY();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbContainer.getLayoutParams();
					// The margin at touch down is kept so that each move adds the finger's total
					// offset to it rather than accumulating steps.
					thumbStartMargin = lp.topMargin;
					startTracking();
					break;
				case MotionEvent.ACTION_CANCEL:
					stopTracking();
					break;
				case MotionEvent.ACTION_UP:
					stopTracking();
					break;
				case MotionEvent.ACTION_MOVE:
					int yMove = (int) Math.abs(event.getRawY() - touchStartY);
					// The threshold is measured from the down point, so once the finger has moved
					// past three dp every later move is applied.
					if (yMove < DimensionConstants.THREE_DP)
						break;
					scrollToY(thumbStartMargin + event.getRawY() - touchStartY);
					break;
				}
				// Consuming every event keeps MOVE and UP arriving at this container for the whole
				// gesture.
				return true;
			}
		});
		textPadding = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_scroll_bar_padding);
		initHandler();
	}

	void startTracking(){
		if (listener != null)
			listener.onStartTrackingTouch(this);
		if (thumbImage != null)
			thumbImage.setVisibility(View.GONE);
	}

	void stopTracking(){
		if (listener != null)
			listener.onStopTrackingTouch(this);
		if (thumbImage != null)
			thumbImage.setVisibility(View.VISIBLE);
	}
	/** 是否要顯示文字的動畫 */
	public void animateText(boolean isSlide,final String desc){
		if (isSlide){
			// For example, a measured width of 47.3 with 20 px of padding gives (int) 47.8 + 20 =
			// 67.
			final int textWidth = (int) (tipView.getPaint().measureText(desc)+0.5f) + textPadding;
			tipView.setText(null);
			tipView.setWidth(0);
			tipView.setVisibility(View.VISIBLE);
			tipView.post(new Runnable() {
				@Override
				public void run() {
					ObjectAnimator.ofInt(tipView, "width", 0, textWidth).setDuration(ANIM_DURATION).start();
					handler.removeMessages(MSG_SHOW_TEXT);
					handler.removeMessages(MSG_HIDE_TEXT);
					Message msg = Message.obtain(handler, MSG_SHOW_TEXT);
					msg.obj = desc;
					handler.sendMessageDelayed(msg, ANIM_DURATION);
				}
			});
		}else {
			tipView.post(new Runnable() {
				@Override
				public void run() {
					tipView.setText(null);
					int width = tipView.getWidth();
					ObjectAnimator.ofInt(tipView, "width", width, 0).setDuration(ANIM_DURATION).start();
					handler.removeMessages(MSG_SHOW_TEXT);
					handler.removeMessages(MSG_HIDE_TEXT);
					handler.sendEmptyMessageDelayed(MSG_HIDE_TEXT, ANIM_DURATION);
				}
			});
		}
	}
	public int getMax() {
		return max;
	}

	public int getProgress(){
		return progress;
	}
	public boolean getTextViewVisible(){
		return textVisible;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setOnScrollBarChangeListener(OnScrollBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Uses the inverse of scrollToY with rounding. For example, progress 50 with max 100 and
	 * maxValue 900 gives (int) 450.5 = 450. Math.min keeps the thumb inside the bar.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		int maxValue = getHeight() - thumbContainer.getHeight();
		int y = (int) (1.0f * progress / max * maxValue + 0.5f);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbContainer.getLayoutParams();
		lp.topMargin = Math.min(maxValue, y);
		thumbContainer.setLayoutParams(lp);
	}

	/** 設定要顯示的文字 */
	public void setText(String text){
		// The width changes immediately without animation, and textVisible is left unchanged.
		final int textWidth = (int) (tipView.getPaint().measureText(text)+0.5f) + textPadding;
		tipView.setText(text);
		tipView.setWidth(textWidth);
	}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public static abstract class OnScrollBarChangeListener {
		/** 滑塊拖動改變進度時會觸發 */
		public abstract void onProgressChanged(VerticalScrollBar scrollBar,
				int progress,boolean fromUser);
		public abstract void onStartTrackingTouch(VerticalScrollBar scrollBar);
		public abstract void onStopTrackingTouch(VerticalScrollBar scrollBar);

		/**
		 * The scroll bar never reads or writes this flag; only listener code uses it.
		 */
		private boolean tracking = false;
		public boolean getTracking(){
			return tracking;
		}

		public void setTracking(boolean isTracking){
			tracking = isTracking;
		}
	}
}
