/*
 * Binds a caller-owned list of CardItem to a ListView, building a fresh FavoriteItemView for each
 * row. The static editMode flag on FavoriteInfo_Activity decides, at bind time, whether a row
 * shows its label or its delete button. Pressing delete opens a confirmation dialog; confirming
 * removes that position from the shared list and tells the list view to redraw.
 */
package app.parking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.evvera.smartonepass_project3_theh.FavoriteInfo_Activity;

public class FavoriteAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced in the constructor by the caller's list object itself, so deletions made here also
     * change the caller's list.
     */
    ArrayList<CardItem> favorites = new ArrayList<CardItem>();

    /**
     * Raw list type: every element must be a CardItem or the casts in getItem and getView throw
     * ClassCastException.
     */
    public FavoriteAdapter(Context context, ArrayList _favorites) {
        this.context = context;
        this.favorites = _favorites;
    }

    @Override
    public int	getCount() {
        return favorites.size();
    }

    public int	getItemFlag(int position) {
        return favorites.get(position).getFlag();
    }


    @Override
    public CardItem getItem(int position) {
        return (CardItem)favorites.get(position);
    }

    /**
     * Builds the same key-dash-value form that CardItem stores as combined, from the current
     * getters.
     */
    public String getItemKey(int position) {
        return favorites.get(position).getKey() + "-" + favorites.get(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after a deletion the same id points at a different item.
        return position;
    }

    /**
     * Removes whatever item sits at this index when OK is pressed; setCancelable(false) keeps the
     * back key from closing the dialog, so one of the two buttons must be chosen.
     */
    protected void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("알림"); // 제목 설정
        builder.setMessage("삭제하시겠습니까?").setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                favorites.remove(position);
                // Notifying after the removal makes the list view call getCount and getView again
                // with the shorter list.
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            }
        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row.
        FavoriteItemView view = new FavoriteItemView(parent.getContext());

        CardItem item = (CardItem)favorites.get(position);
        view.setItem(item);

        ImageButton btn=(ImageButton)view.findViewById(ViewIds.deleteButton);
        TextView labelText;
        labelText = (TextView)view.findViewById(ViewIds.labelText);
        // Read each time a row is bound; after editMode changes, rows only switch until getView
        // runs again for them.
        if(FavoriteInfo_Activity.editMode){
            labelText.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
        }else{
            btn.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against opening the dialog when the list is already empty.
                if(favorites.size()>0)
                {
                    showDeleteDialog(position);
                }
            }
        });
        return view;
    }
}
