package app.parking;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

// BaseAdapter = 아답터.
// 리스트뷰와 Model 데이타를 연결하기 위한 인터페이스 UI 제작시 표준으로 사용됨.
// Addapter 클래스는 자신이 연결 되어 있는 리스트 뷰가 외부로 부터 데이터 변경이 발생한 것으로 판단될 경우 getView() 메소드를 호출한다.

public class MapAdapter extends BaseAdapter {
    /**
     * A raw list: only CardItem may be added, or the casts below throw.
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
        items.add(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new row view on every call and ignores convertView, so no views are recycled.
        MapItemView view = new MapItemView(parent.getContext());

        CardItem item = (CardItem)items.get(position);
        view.setItem(item);

        return view;
    }
}
