/*
 * Wraps a material TabLayout inflated from a layout and gives each tab a custom view holding a
 * text label and an indicator. Colors, indicator size and drawable, text size and tab mode are
 * read once from attributes. addTab grows titles, custom views and tabs together. On selection, a
 * listener colors the selected tab's text and shows its indicator while hiding the others.
 * setupWithViewPager links both ways: selecting a tab moves the pager, and paging selects the tab.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.absbase.utils.DeviceUtils;
import com.google.android.material.tabs.TabLayout;
import com.kooky.R;
import com.kooky.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnhanceTabLayout extends FrameLayout {
	private int indicatorWidth;
	private int indicatorHeight;
	private int tabMode;
	private int tabTextSize;

	private int unselectedColor;
	private int selectedColor;

	private Drawable indicatorDrawable;

	private List<View> customViews;
	private List<String> tabTitles;
	private TabLayout tabLayout;

	public EnhanceTabLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public EnhanceTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// Indices follow R.styleable.EnhanceTabLayout: 0 is the indicator drawable, 1 its height,
		// 2 its width, 3 the tab mode, 4 the selected color, 5 the unselected color and 6 the text
		// size.
		final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EnhanceTabLayout);

		indicatorDrawable = ta.getDrawable(0);
		if (indicatorDrawable == null) {
			indicatorDrawable = new ColorDrawable(0xffffffff);
		}

		unselectedColor = ta.getColor(5, Color.parseColor("#80FFFFFF"));

		selectedColor = ta.getColor(4, 0xffffffff);

		indicatorHeight = ta.getDimensionPixelSize(1,
				DeviceUtils.dpToPxInt(3));

		indicatorWidth = ta.getDimensionPixelSize(2,
				DeviceUtils.dpToPxInt(10));

		tabTextSize = ta.getDimensionPixelSize(6, (int) DeviceUtils.spToPx(14));

		// 0 is TabLayout.MODE_SCROLLABLE, so tabs scroll unless the attribute says otherwise.
		tabMode = ta.getInt(3, 0);
		ta.recycle();
	}

	public static View createTabView(Context context, String text, int width, int height, int textSize) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_item_layout, null);
		final TextView textView = view.findViewById(R.id.tab_item_text);
		// The indicator size is overridden only for a positive width, and then height is set with
		// it, so a zero width keeps the layout's own size even if a height is given.
		if (width > 0) {
			final View indicatorView = view.findViewById(R.id.tab_item_indicator);
			final ViewGroup.LayoutParams lp = indicatorView.getLayoutParams();
			lp.width = width;
			lp.height = height;

			indicatorView.setLayoutParams(lp);
		}
		// Pixels are used because tabTextSize was already read as a pixel dimension.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setText(text);
		return view;
	}

	private void init(final Context context, final AttributeSet attrs) {
		readAttributes(context, attrs);
		tabTitles = new ArrayList<>();
		customViews = new ArrayList<>();
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View rootView = inflater.inflate(R.layout.enhance_tab_layout, this, true);
		tabLayout = rootView.findViewById(R.id.enhance_tab_view);
		tabLayout.setTabMode(tabMode);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			// called with the newly selected tab
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The first tab without a custom view ends the whole loop, so a tab added straight
				// to getTabLayout() stops recoloring of every tab after it.
				for (int i = 0; i < tabLayout.getTabCount(); i++) {
					View view = tabLayout.getTabAt(i).getCustomView();

					if (view == null) {
						return;
					}

					final TextView textView = view.findViewById(R.id.tab_item_text);
					final View indicatorView = view.findViewById(R.id.tab_item_indicator);
					if (i == tab.getPosition()) {
						textView.setTextColor(selectedColor);
						indicatorView.setBackground(indicatorDrawable);
						indicatorView.setVisibility(VISIBLE);
					} else {
						textView.setTextColor(unselectedColor);
						// Unselected indicators are only hidden and keep whatever background they
						// already had.
						indicatorView.setVisibility(INVISIBLE);
					}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	public List<View> getCustomViewList() {
		return customViews;
	}

	public TabLayout getTabLayout() {
		return tabLayout;
	}

	public void addTab(final String title) {
		tabTitles.add(title);
		final View view = createTabView(getContext(), title, indicatorWidth, indicatorHeight, tabTextSize);
		customViews.add(view);
		// Because of the shared order, index i in customViews is tab position i, which
		// ViewPagerTabListener relies on.
		tabLayout.addTab(tabLayout.newTab().setCustomView(view));
	}

	public void setupWithViewPager(final ViewPager viewPager) {
		// This adds a second selection listener that moves the pager and then recolors the same
		// views again.
		tabLayout.addOnTabSelectedListener(new ViewPagerTabListener(viewPager, this));
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
	}

	public void addOnTabSelectedListener(final TabLayout.OnTabSelectedListener listener) {
		tabLayout.addOnTabSelectedListener(listener);
	}


	public static class ViewPagerTabListener implements TabLayout.OnTabSelectedListener {

		private final ViewPager viewPager;
		/**
		 * Held weakly, so if the layout has been collected, selecting a tab still moves the pager
		 * but skips the recoloring.
		 */
		private final WeakReference<EnhanceTabLayout> layoutRef;


		public ViewPagerTabListener(ViewPager viewPager, EnhanceTabLayout layout) {
			this.viewPager = viewPager;
			this.layoutRef = new WeakReference<EnhanceTabLayout>(layout);
		}

		// called with the newly selected tab
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			viewPager.setCurrentItem(tab.getPosition());
			final EnhanceTabLayout layout = layoutRef.get();

			if (layout != null) {
				final List<View> customViews = layout.getCustomViewList();
				if (customViews == null || customViews.size() == 0) {
					return;
				}

				for (int i = 0; i < customViews.size(); i++) {
					View view = customViews.get(i);

					if (view == null) {
						return;
					}

					final TextView textView = view.findViewById(R.id.tab_item_text);
					final View indicatorView = view.findViewById(R.id.tab_item_indicator);
					if (i == tab.getPosition()) {
						textView.setTextColor(layout.selectedColor);
						indicatorView.setBackground(layout.indicatorDrawable);
						indicatorView.setVisibility(VISIBLE);
					} else {
						textView.setTextColor(layout.unselectedColor);
						indicatorView.setVisibility(INVISIBLE);
					}
				}
			}
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {

		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {

		}
	}
}
