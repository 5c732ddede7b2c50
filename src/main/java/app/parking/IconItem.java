package app.parking;

import android.graphics.drawable.Drawable;

/**
 * Holds a label, subtitle and icon, set once by the constructor. Any of them may be null.
 */
public class IconItem 
{
	private String label;
	private String subtitle;
	private Drawable icon;
	
	public IconItem(String label, String subtitle, Drawable icon)
	{
		this.label = label;
		this.subtitle = subtitle;
		this.icon = icon;
	}
	
	/**
	 * 아이콘 이미지를 반환한다.
	 * @return 아이콘 이미지
	 */
	public Drawable getIcon()
	{
	    return icon;
	}
	
	/**
	 * 라벨을 반환한다.
	 * @return 라벨
	 */
	public String getLabel()
	{
	    return label;
	}
	
	/**
	 * 부제를 반환한다.
	 * @return 부제
	 */
	public String getSubtitle()
	{
		return subtitle;
	}
}
