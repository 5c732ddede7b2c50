/*
 * Row view for a favorite: it inflates favoriteItemRow into itself, caches the TextViews once, and
 * setItem copies a CardItem's title, description and subtitle into them. labelText is cached but
 * not filled here; FavoriteAdapter finds the label and delete button by id to switch their
 * visibility.
 */
package app.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FavoriteItemView extends LinearLayout{
    TextView 	valueText;
    TextView 	extText1, extText2;
    TextView 	titleText, subtitleText, labelText, descText;

    Context context;

    public FavoriteItemView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the findViewById calls below can find them.
        inflater.inflate(LayoutIds.favoriteItemRow, this, true);

        labelText		 = (TextView)findViewById(ViewIds.labelText);
        titleText		 = (TextView)findViewById(ViewIds.regionText);
        descText 		 = (TextView)findViewById(ViewIds.distanceText);
        extText1 		 = (TextView)findViewById(ViewIds.firstExtraText);
        valueText		 = (TextView)findViewById(ViewIds.valueText);
        extText2  	     = (TextView)findViewById(ViewIds.secondExtraText);
        subtitleText 	 = (TextView)findViewById(ViewIds.subtitleText);

        this.context = context; // 전달 받음 context 변수에 저장...
    }

    /**
     * Only three of the cached views get text; the others keep what the layout sets.
     */
    public void setItem(CardItem item) {
        //제목
        titleText.setText(item.getTitle());
        descText.setText(item.getDesc());
        subtitleText.setText(item.getSubtitle());
    }
}
