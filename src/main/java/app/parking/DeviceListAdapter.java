package app.parking;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 장치 이름을 표시할 리스트 어댑터
 */
public class DeviceListAdapter extends BaseAdapter 
{
	// data
    private ArrayList names;
    /**
     * Parallel to names: index i of both lists belongs to the same device, so the two must always
     * be added to together.
     */
    private ArrayList devices;

    // constructor
    public DeviceListAdapter() 
    {
        this.names = new ArrayList();
        this.devices = new ArrayList();
    }

    /**
     * 장치를 추가한다.
     * @param a_strName 이름
     * @param a_oDev 장치
     */
    public void addDevice(String a_strName, BluetoothDevice a_oDev) 
    {
        this.names.add(a_strName);
        this.devices.add(a_oDev);
    }

    /**
     * 문자열을 포함하는지 검사한다.
     * @param a_strName 검사할 문자열
     * @return 포함 여부
     */
    public boolean hasName(String a_strName) 
    {
        // Duplicates are judged by name only, so two devices with the same name count as one.
        return this.names.contains(a_strName);
    }
    
    /**
     * 장치를 반환한다.
     * @param a_nPos 아이템 위치
     * @return 장치
     */
    public BluetoothDevice getDevice(int a_nPos) 
    {
        return (BluetoothDevice) this.devices.get(a_nPos);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     * 아이템 개수를 반환한다.
     */
    @Override
    public int getCount() 
    {
        return this.names.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     * 아이템을 반환한다.
     */
    @Override
    public Object getItem(int a_nPos) 
    {
        // Returns the name, not the device. Use getDevice for the BluetoothDevice at the same
        // index.
        return this.names.get(a_nPos);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     * 아이템 ID를 반환한다.
     */
    @Override
    public long getItemId(int a_nPos) 
    {
        return a_nPos;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     * 뷰를 반환한다.
     */
    @Override
    public View getView(final int a_nPos, View a_oConVie, ViewGroup a_oParent) 
    {
        View oView = a_oConVie;

        TextView txtTitle; 
        Context oContext = a_oParent.getContext();
        
        if( oView == null) 
        {
            LayoutInflater inflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
            oView = inflater.inflate(LayoutIds.deviceItemLayout, a_oParent, false);
            txtTitle = (TextView) oView.findViewById(ViewIds.titleText);
            // A focusable child would take the row's clicks away from the ListView item, so the
            // title stays passive.
            txtTitle.setFocusable(false);
            txtTitle.setClickable(false);
            
            DeviceViewHolder oViewHolder = new DeviceViewHolder();
            oViewHolder.nameView = txtTitle;
            // The holder in the tag lets a recycled view skip findViewById on later calls.
            oView.setTag(oViewHolder);
        } 
        else 
        {
            DeviceViewHolder oViewHolder = (DeviceViewHolder)oView.getTag();
            txtTitle = oViewHolder.nameView;
        }
        
        String strName = (String) this.names.get(a_nPos);
        txtTitle.setText(strName);
        return oView;
    }

    private class DeviceViewHolder 
    {
    	TextView nameView;
    }
}
