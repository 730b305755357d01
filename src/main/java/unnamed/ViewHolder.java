/*
 * RecyclerView holder that inflates an item layout and caches child views by id, so repeated
 * lookups skip findViewById.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View rootView;
    private SparseArray<View> views;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        views = new SparseArray<>();
    }

    public static ViewHolder from(Context context, ViewGroup parent, int layoutId) {
        // The parent supplies layout params but the view is not attached, because RecyclerView
        // adds the view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A missing id caches null, so the search runs again on the next call.
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller.
        return (T) view;
    }

    public ViewHolder setText2(int viewId, String text) {
        // This throws if the id is missing or is not a TextView, and it returns this so calls can
        // be chained.
        TextView tv = findView(viewId);
        tv.setText(text);
        return this;
    }
}
