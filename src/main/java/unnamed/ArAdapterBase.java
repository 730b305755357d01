package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syneno.ui.ItemClickHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the items and hands item clicks to an ItemClickHelper.
 * Subclasses create and bind their rows through whichever of the hooks below they override.
 */
public abstract class ArAdapterBase<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> data = new ArrayList<>();
    protected ItemClickHelper itemClickHelper;

    public void setData(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
    }

    public List<T> getItems() {
        return data;
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setItemClickHelper(ItemClickHelper helper) {
        itemClickHelper = helper;
    }

    public void setOnItemClickListener(ItemClickHelper helper) {
        itemClickHelper = helper;
    }

    /** Marks the effect currently applied; adapters that show one override it. */
    public void setCurrentEffect(T effect) {
    }

    public void updateSelectedItem(T item) {
    }

    @Override
    public int getItemCount() {
        return countItems();
    }

    public int countItems() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeAt(position);
    }

    public int viewTypeAt(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return itemIdAt(position);
    }

    public long itemIdAt(int position) {
        return getItemStableId(position);
    }

    public long getItemStableId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException(getClass().getName() + " creates no view holder");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Binds the row, then routes taps on a row that handles none itself to the click helper.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        onBindViewHolder(holder, position);
        View itemView = holder.itemView;
        if (itemClickHelper != null && !itemView.hasOnClickListeners()) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickHelper != null) {
                        itemClickHelper.dispatchClick(v);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemClickHelper != null && itemClickHelper.dispatchLongClick(v);
                }
            });
        }
    }
}
