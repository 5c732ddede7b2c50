/*
 * Shows one record as a row: the constructor inflates itemLayout into this LinearLayout and caches
 * its text views and container, and setItem then fills them from a RecordItem. The region text
 * depends on the shared static Main_Activity.uiParkingType at the moment setItem runs, and the
 * container background is chosen from the item's category.
 */
package app.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.evvera.smartonepass_project3_theh.Main_Activity;

/*
객체 : 데이터가 표시되는 뷰
부모 : Class <LinearLayout>
자식 : 없음
포함 : 없음
설명 : xml에서 정의한 위젯들을 호출
 */
public class ZoneItemView extends LinearLayout {
    Context context;

    TextView titleText;
    TextView regionText;
    TextView distanceText;
    TextView valueText;

    LinearLayout containerLayout;

    public ZoneItemView(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below find them.
        layoutInflater.inflate(LayoutIds.itemLayout, this, true);

        titleText = (TextView) findViewById(ViewIds.titleText);
        regionText = (TextView) findViewById(ViewIds.regionText);
        distanceText = (TextView) findViewById(ViewIds.distanceText);
        valueText = (TextView) findViewById(ViewIds.valueText);

        containerLayout = (LinearLayout) findViewById(ViewIds.containerLayout);

        this.context = context;
    }

    /**
     * Needs initViews to have run, which the constructor guarantees; a null category passes the
     * first setText but throws at the equals check below.
     */
    public void setItem(RecordItem item) {
        titleText.setText(item.getCategory());

        //현재 활성화 카테고리가 전체 인지 파악하고 전체일 경우 전체 / 그렇지 않을 경우 주소 + 구역
        if(Main_Activity.uiParkingType == 1)
            regionText.setText("전체");
        else
            regionText.setText(item.getAddress() + " 구역");

        distanceText.setText(item.getDate());
        // Concatenation makes a String, so the CharSequence overload of setText is used; a null
        // name shows as the text null.
        valueText.setText(item.getName() + "");

        //분류에 따른 배경 변화
        String starCategory = item.getCategory();
        // equals is case-sensitive: "B3" gets backgroundB3, while "b3" or " B3" falls through to
        // the default background.
        if (starCategory.equals("B1")) {
            containerLayout.setBackground(getResources().getDrawable(DrawableIds.backgroundB1, null));
        } else if (starCategory.equals("B2")) {
            containerLayout.setBackground(getResources().getDrawable(DrawableIds.backgroundB2, null));
        } else if (starCategory.equals("B3")) {
            containerLayout.setBackground(getResources().getDrawable(DrawableIds.backgroundB3, null));
        } else if (starCategory.equals("B4")) {
            containerLayout.setBackground(getResources().getDrawable(DrawableIds.backgroundB4, null));
        } else {
            containerLayout.setBackground(getResources().getDrawable(DrawableIds.backgroundDefault, null));
        }
    }
}
