/*
 * Shows RecordItems appended through addItem in a ListView, building a new ZoneItemView for every
 * row.
 */
package app.parking;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {
    ArrayList items = new ArrayList();

    @Override
    public int	getCount() {
        return items.size();
    }

    @Override
    public RecordItem getItem(int position) {
        return (RecordItem)items.get(position);
    }

    /**
     * The list view is not told about the new item; call notifyDataSetChanged afterwards.
     */
    public void addItem(RecordItem item) {
        items.add(item);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids move when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZoneItemView view = new ZoneItemView(parent.getContext());

        RecordItem item = (RecordItem) items.get(position);
        view.setItem(item);

        return view;
    }
}
