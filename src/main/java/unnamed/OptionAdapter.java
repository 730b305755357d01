package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.absbase.utils.DeviceUtils;
import com.syneno.bean.LockableText;

import java.util.List;

/**
 * Options of a grid with one selected item (the first at start). A locked option shows a lock;
 * it can still be selected, and the dialog decides what a locked choice does.
 */
public class OptionAdapter extends BaseAdapter {
    private final Context context;
    private final List<LockableText> items;
    private int selected = 0;

    public OptionAdapter(Context context, List<LockableText> items) {
        this.context = context;
        this.items = items;
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public boolean isLocked(int position) {
        return position >= 0 && position < items.size() && items.get(position).getLock();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LockableText getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        if (convertView == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceUtils.dpToPxInt(36f)));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(14f);
        }
        LockableText item = items.get(position);
        view.setText(item.getText());
        boolean isSelected = position == selected;
        view.setBackgroundColor(isSelected ? 0xFFE91E63 : 0xFFEEEEEE);
        view.setTextColor(isSelected ? Color.WHITE : 0xFF424242);
        view.setCompoundDrawablesWithIntrinsicBounds(item.getLock() ? android.R.drawable.ic_lock_lock : 0, 0, 0, 0);
        return view;
    }
}
