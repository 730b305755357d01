/*
 * RecyclerView adapter that shows the base class's FilterAdjustItem entries as tiles.
 * onCreateViewHolder inflates the tag item layout and looks up its child views once into an
 * ImageTagHolder. onBindViewHolder sizes each tile to 54 by 74 dp and fills the icon and name from
 * the item's resource ids.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;

public class ImageTagAdapter extends ArAdapterBase<FilterAdjustItem> {
    private Context context;

    private int itemWidth = DeviceUtils.dpToPxInt(54f);
    private int itemHeight = DeviceUtils.dpToPxInt(74f);

    public ImageTagAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FilterAdjustItem fi = (FilterAdjustItem) getItems().get(position);

        // The params are replaced on every bind, so whatever size the layout file declares is
        // overridden by itemWidth and itemHeight.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();

        params.width = itemWidth;
        params.height = itemHeight;

        ImageTagAdapter.ImageTagHolder holder = (ImageTagHolder) viewHolder;

        holder.imageView.setImageResource(fi.getIconResId());
        holder.textView.setText(this.context.getResources().getString(fi.getNameResId()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // still passed so fitting layout params are generated.
        View view = LayoutInflater.from(this.context).inflate(R.layout.collage_bottom_tag_item_view, parent, false);
        ImageTagAdapter.ImageTagHolder holder = new ImageTagAdapter.ImageTagHolder(view);
        view.setTag(holder);

        return holder;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot, not a particular item.
        return (long) position;
    }

    private class ImageTagHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView newFlagView;
        ImageView crownView;
        TextView textView;

        ImageTagHolder(View itemView) {
            super(itemView);

            this.newFlagView = (ImageView) itemView.findViewById(R.id.newflag_view);
            this.imageView = (ImageView) itemView.findViewById(R.id.image_view);
            this.textView = (TextView) itemView.findViewById(R.id.text_view);
            this.crownView = (ImageView) itemView.findViewById(R.id.iv_crown);
        }
    }
}
