/*
 * Presents CardItems appended through addItem in a ListView, each row a newly built ItemView
 * showing the item's title.
 */
package app.parking;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter {
    /**
     * Raw list: only CardItem may be added, or getItem and getView throw ClassCastException.
     */
    ArrayList items = new ArrayList();

    @Override
    public int	getCount() {
        return items.size();
    }

    @Override
    public CardItem getItem(int position) {
        return (CardItem)items.get(position);
    }

    public void addItem(CardItem item) {
        // Adding does not notify the list view; the caller must call notifyDataSetChanged for the
        // change to show.
        items.add(item);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView view = new ItemView(parent.getContext());

        CardItem item = (CardItem)items.get(position);
        view.setItem(item);

        return view;
    }
}
