/*
 * An ArrayAdapter that shows a strip of filter cells. Each cell has a thumbnail, a label, a lock
 * badge and a selection cover. The checked flag on each FilterBean is the only selection state
 * that getView reads. selectItem, selectItemAt, clearSelection and setSourceBitmap rewrite those
 * flags and then call notifyDataSetChanged to rebind. setSourceBitmap must run before image
 * previews can appear, because types 1 and 7 load their previews from the thumbnail built there.
 */
package com.syneno.function.edit.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.absbase.utils.ResourceUtils;
import com.kooky.R;
import com.syneno.db.bean.FilterBean;
import com.syneno.function.billing.Billing;
import com.syneno.glide.ImageLoader;

import java.util.List;

public class FilterAdapter extends ArrayAdapter<FilterBean> {

    private Context context;
    private List<FilterBean> filters;
    private final int textHeight;
    private final int filterHeight;
    private int selectedPosition = 1;
    private LayoutInflater inflater;
    private int viewType;
    private Bitmap thumbnail;
    private Bitmap sourceBitmap;
    /**
     * When false, the label is brought in front of its sibling views in each new cell.
     */
    private boolean textOnTop = false;
    /**
     * Passed to every new cell's cover view as its color filter.
     */
    private int coverColor = -1;
    private ImageView placeholderView;
    private final int cellImageId = 1001;

    /**
     * Applied as the left and right margin of every thumbnail and cover.
     */
    private int itemMargin = (int) ResourceUtils.getDimension(R.dimen.new_filter_item_margin);

    public void setClickListener(FilterCoverView.DefaultClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private FilterCoverView.DefaultClickListener clickListener;

    public FilterAdapter(Context context, List<FilterBean> filters, int viewType,
                         boolean textTop, int coverColor) {
        super(context, 0, filters);
        this.context = context;
        this.filters = filters;
        // Requires an Activity context. A different Context throws ClassCastException here.
        this.inflater = ((Activity) context).getLayoutInflater();
        this.viewType = viewType;
        this.textOnTop = textTop;
        this.coverColor = coverColor;

        Resources resources = context.getResources();
        textHeight = resources.getDimensionPixelSize(R.dimen.filter_text_height);
        filterHeight = resources.getDimensionPixelSize(R.dimen.filter_height);
        defaultTextColor = resources.getColor(R.color.new_camera_text_color);

        // Only viewType 1 creates this square filterHeight-by-filterHeight image view, with id
        // 1001.
        if (viewType == 1) {
            placeholderView = new ImageView(context);
            placeholderView.setLayoutParams(
                new RelativeLayout.LayoutParams(filterHeight, filterHeight));
            placeholderView.setScaleType(ImageView.ScaleType.CENTER);
            placeholderView.setId(cellImageId);
        }

        selectedPosition = 0;
    }

    private int defaultTextColor;
    /**
     * Negative, so a checked cell's container slides upward by this dimension.
     */
    private int animateOffset = -(int) ResourceUtils.getDimension(R.dimen.filter_item_animal_up);
    private int animDuration = 100;

    class ViewHolder {
        ImageView thumbnail;
        ImageView lockIcon;
        FrameLayout container;
        TextView label;
        FilterCoverView coverView;
    }

    /**
     * Clears every flag and then checks position. An out-of-range position throws from
     * filters.get.
     */
    public void selectItemAt(int position, View itemView) {
        this.selectedPosition = position;
        RelativeLayout view = (RelativeLayout) itemView;

        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setChecked(false);
        }
        filters.get(position).setChecked(true);
        notifyDataSetChanged();
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder viewHolder;

        // Standard holder reuse: a new cell caches its child views in a tag, and a recycled cell
        // reads them back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.filter_item, null);
            viewHolder.thumbnail = view.findViewById(R.id.filter_item_image);
            viewHolder.lockIcon = view.findViewById(R.id.filter_item_lock);
            viewHolder.container = view.findViewById(R.id.fl_item_filter);
            viewHolder.label = view.findViewById(R.id.filter_item_text);
            viewHolder.coverView = view.findViewById(R.id.rl_filter_select);
            viewHolder.coverView.setLayoutColorFilter(coverColor);
            if (!textOnTop) {
                viewHolder.label.bringToFront();
            }
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FilterBean filter = filters.get(position);
        final int type = filter.getType();
        // The same params object goes to both the thumbnail and the cover, so both share the
        // margins set here.
        ViewGroup.MarginLayoutParams layoutParams =
            (ViewGroup.MarginLayoutParams) viewHolder.thumbnail.getLayoutParams();
        layoutParams.leftMargin = itemMargin;
        layoutParams.rightMargin = itemMargin;
        viewHolder.thumbnail.setLayoutParams(layoutParams);
        viewHolder.coverView.setLayoutParams(layoutParams);
        viewHolder.coverView.setVisibility(filter.isChecked() ? View.VISIBLE : View.GONE);
        viewHolder.coverView.setMDefaultClickListener(clickListener);
        viewHolder.label.setTextColor(defaultTextColor);
        if (filter.isChecked()) {
            viewHolder.label.setBackgroundResource(R.drawable.shape_camera_filter_item_text_select_bg);
            viewHolder.label.setTextColor(ResourceUtils.getColor(R.color.new_camera_filter_item_text_select_color));
            // Runs on every bind of a checked item, so each notifyDataSetChanged replays the
            // 0-to-offset slide for that cell.
            ObjectAnimator.ofFloat(viewHolder.container, "translationY", 0, animateOffset)
                .setDuration(animDuration)
                .start();
        } else {
            // Recycled cells may still be raised from an earlier checked bind, so their
            // translation is reset.
            viewHolder.container.setTranslationY(0);
            viewHolder.label.setBackgroundResource(
                R.drawable.shape_camera_filter_item_text_bg);
            viewHolder.label.setTextColor(
                ResourceUtils.getColor(R.color.new_camera_filter_item_text_unselect_color));
        }

        final Billing billing = Billing.INSTANCE;
        //未解锁
        if (filter.getUnLock() == 0 && !billing.isSubscribedNow() && billing.isSplashEnabled()) {
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lockIcon.setVisibility(View.GONE);
        }

        // Clears any bitmap left on a recycled cell before the type-specific branch sets a new
        // one.
        viewHolder.thumbnail.setImageBitmap(null);
        // Types 1 and 7 load a preview from the shared thumbnail, but only if it exists and is not
        // recycled. Type 3 shows only the name. Type 2 shows neither image nor text. Type 4 shows
        // the full source bitmap. Any other type keeps the recycled cell's label text.
        if (type == 1) {
            if (thumbnail != null && !thumbnail.isRecycled()) {
                ImageLoader.loadFilterPreview(getContext(), filter, thumbnail,
                    viewHolder.thumbnail, null);
            }
            viewHolder.label.setText(filter.getName());
        } else if (type == 3) {
            viewHolder.label.setText(filter.getName());
            viewHolder.label.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            // 此类型不显示图片和文字
            viewHolder.label.setText(null);
        } else if (type == 4) {
            viewHolder.thumbnail.setImageBitmap(sourceBitmap);
            viewHolder.label.setText(filter.getName());
        } else if (type == 7) {
            if (thumbnail != null && !thumbnail.isRecycled()) {
                ImageLoader.loadFilterPreview(getContext(), filter, thumbnail,
                    viewHolder.thumbnail, null);
            }
            viewHolder.label.setText(filter.getName());
        }
        return view;
    }

    /**
     * selectedPosition -1 and no checked flags, so no cell shows the cover or the raised position.
     */
    public void clearSelection() {
        selectedPosition = -1;
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public FilterBean getItem(int position) {
        // Positions at or past the end return null instead of throwing. Negative positions still
        // throw.
        if (position < filters.size()) {
            return filters.get(position);
        }
        return null;
    }

    public void selectItem(final int position) {
        this.selectedPosition = position;
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setChecked(false);
        }
        filters.get(position).setChecked(true);
        notifyDataSetChanged();
    }

    /**
     * Builds a thumbnail scaled and center-cropped to the filter thumb dimensions, used for the
     * type 1 and 7 previews. It then resets the selection: only item 0 is checked, and only if its
     * type is 4. For example, with [type 4, type 1], item 0 is checked, and with [type 1, type 4],
     * nothing is.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        thumbnail = ThumbnailUtils.extractThumbnail(
            bitmap,
            (int) context.getResources().getDimension(R.dimen.filter_thumb_width),
            (int) context.getResources().getDimension(R.dimen.filter_thumb_height));
        for (int i = 0; i < filters.size(); i++) {
            FilterBean filter = filters.get(i);
            if (i == 0 && filter.getType() == 4) {
                filter.setChecked(true);
            } else {
                filter.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }
}
