/*
 * Shows a List in rows built from the platform simple_list_item_1 layout, and reuses recycled rows
 * through a ViewHolder kept in each row's tag. Every item must be a CharSequence, because getView
 * casts it directly.
 */
package app.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ZoneListAdapter extends BaseAdapter
{
    private Context context;
    private List items;
    private LayoutInflater inflater;
    /**
     * A single field overwritten on every getView call, so it only holds the holder of the row
     * currently being bound.
     */
    private ViewHolder holder;

    public ZoneListAdapter(List items, Context context)
    {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if(null == view)
        {
            // Inflated with a null parent, so the row does not take layout parameters from the
            // list.
            view = this.inflater.inflate(android.R.layout.simple_list_item_1,null);

            this.holder = new ViewHolder();
            this.holder.textView = (TextView) view.findViewById(android.R.id.text1);

            view.setTag(this.holder);
        }
        else
        {
            this.holder = (ZoneListAdapter.ViewHolder) view.getTag();
        }
        this.holder.textView.setText((CharSequence) this.items.get(position));
        return view;
    }

    class ViewHolder
    {
        public TextView textView;
    }
}
