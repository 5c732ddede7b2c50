/*
 * Row view for a map entry: it inflates mapItemRow into itself, caches its TextViews, and setItem
 * copies a CardItem's title, description and subtitle into three of them.
 */
package app.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapItemView extends LinearLayout{
    TextView 	valueText;
    TextView 	extText0, extText1;
    TextView 	titleText, subtitleText, descText;

    Context context;

    public MapItemView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the findViewById lookups below search the inflated children of
        // this view.
        inflater.inflate(LayoutIds.mapItemRow, this, true);


        titleText 	 = (TextView)findViewById(ViewIds.regionText);
        descText 		 = (TextView)findViewById(ViewIds.distanceText);
        extText0 		 = (TextView)findViewById(ViewIds.firstExtraText);
        valueText		 = (TextView)findViewById(ViewIds.valueText);
        extText1  		 = (TextView)findViewById(ViewIds.secondExtraText);
        subtitleText 	 = (TextView)findViewById(ViewIds.subtitleText);

        this.context = context; // 전달 받음 context 변수에 저장...
    }

    /**
     * valueText and both extra texts are never filled here and keep whatever the layout defines.
     */
    public void setItem(CardItem item) {
        //제목
        titleText.setText(item.getTitle());
        descText.setText(item.getDesc());
        subtitleText.setText(item.getSubtitle());
    }
}
