/*
 * A list row for a scanned device. The constructor inflates the row's own layout into the view,
 * and the setters put an icon, a MAC address and a model name into its children, logging each
 * value. The setters depend on initView having found all three child views.
 */
package app.parking;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 스캔된 장치 항목을 표시하는 뷰
 */
public class ScanItemView extends LinearLayout 
{
	ImageView iconView;
	TextView macText;
	TextView modelText;
	
	public ScanItemView(Context context)
	{
		super(context);
		
		initView(context);
	}
	
	/**
	 * 항목 레이아웃을 생성한다.
	 * @param context 컨텍스트
	 */
	private void initView(Context context) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With attachToRoot true, this LinearLayout becomes the parent, so the findViewById calls
		// below search the inflated children.
		inflater.inflate(LayoutIds.scanItemLayout, this, true);

		this.macText = (TextView) findViewById(ViewIds.macAddressText);
		this.modelText = (TextView) findViewById(ViewIds.modelNameText);
		this.iconView = (ImageView) findViewById(ViewIds.iconImage);	
	}
	
	/**
	 * 이미지를 설정한다.
	 * @param a_oIcon 이미지
	 */
	public void setIconImg(Drawable a_oIcon)
	{
		String strMsg = "setIconImg() = " + a_oIcon;
		Log.d("BleScanItemView", strMsg);

		// Set as the background rather than the image, so the drawable is drawn to the view's full
		// bounds.
		this.iconView.setBackground(a_oIcon);
	}
	
	/**
	 * MAC 주소를 설정한다.
	 * @param a_strMac MAC 주소
	 */
	public void setMacAddress(String a_strMac)
	{
		Log.d("BleScanItemView", "setMacAddress() = " + a_strMac);
		
		macText.setText(a_strMac);
	}

	/**
	 * 모델명을 설정한다.
	 * @param a_strModel 모델명
	 */
	public void setModelName(String a_strModel)
	{
		Log.d("BleScanItemView", "setModelName() = " + a_strModel);
		
		modelText.setText(a_strModel);
	}
}
