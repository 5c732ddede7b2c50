/*
 * Lets the user pick up to three preferred parking zones by tapping markers laid over per-floor
 * map images shown in tabs, keeps the picks in the three-slot selections array, and sends them to
 * the server. onCreate seeds the slots from cards passed in the intent, builds the tabs and
 * images, lists the saved cards and places markers from the floor database. Saving sends request
 * 19008; its reply triggers zone request 19011, whose parsed cards go back to the caller with
 * result code 1103 before the screen closes. pendingIndex, shared by the list handlers, selectZone
 * and the back handlers, marks a slot to overwrite instead of appending.
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.DrawableIds;
import app.parking.ViewIds;
import app.parking.LayoutIds;
import app.parking.StringIds;
import app.parking.ResponseListener;
import app.parking.StatusCodes;
import app.parking.ServerRequester;
import app.parking.ZoneInfo;
import app.parking.GlobalState;
import app.parking.CardItem;
import app.parking.ItemListAdapter;
import app.parking.ZoneMarkerList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteReg_Activity extends Activity implements ResponseListener {
	/**
	 * Points at the live instance from the start of onCreate until onDestroy clears it.
	 */
	public static Activity current;
	RelativeLayout mapLayout;
	LinearLayout listLayout;
	ListView selectionList;
	ZoomView zoomView;
	LinearLayout tabLayout;
	/**
	 * Cards passed in through the intent; selectZone empties it after each confirmed pick, and
	 * refreshSelections then replaces the list's adapter.
	 */
	private ArrayList savedZones;
	ItemListAdapter savedAdapter;
	/**
	 * Measured zoomView height, set when the posted marker placement runs.
	 */
	double mapHeight;
	List mapZones;
	ZoneMarkerList markerLayer;
	ImageView floor1Image;
	RelativeLayout floor1Slot;
	RelativeLayout floor1Panel;
	ImageView floor2Image;
	RelativeLayout floor2Slot;
	RelativeLayout floor2Panel;
	ImageView floor3Image;
	RelativeLayout floor3Slot;
	RelativeLayout floor3Panel;
	ImageView floor4Image;
	RelativeLayout floor4Slot;
	RelativeLayout floor4Panel;
	ImageView floor5Image;
	RelativeLayout floor5Slot;
	RelativeLayout floor5Panel;
	ImageView floor6Image;
	RelativeLayout floor6Slot;
	RelativeLayout floor6Panel;
	ImageView floor7Image;
	RelativeLayout floor7Slot;
	RelativeLayout floor7Panel;
	ImageView floor8Image;
	RelativeLayout floor8Slot;
	RelativeLayout floor8Panel;

	/**
	 * Number of slots filled by appending; it is the index of the next free slot, never exceeds 3,
	 * and is reset to 0 on save.
	 */
	private int selectedCount = 0;
	ItemListAdapter selectionAdapter = null;
	// 100 means no list row is picked for replacement
	private int pendingIndex = 100;
	/**
	 * Three slots of name and number; appends fill from index 0 and replacements overwrite the
	 * slot at pendingIndex, so an unused slot is null.
	 */
	public SelectedZone[] selections = new SelectedZone[3];
	/**
	 * Whether the saved-list handler last marked a row; with pendingIndex it decides whether a tap
	 * marks or clears.
	 */
	boolean zoneToggled = false;

	/**
	 * Sends the three slots in one request with code 19008 so the reply reaches onDataReceived; a
	 * null slot is sent as an empty name with number 0.
	 */
	private void doSaveFavoriteZone(SelectedZone selectedZone1, SelectedZone selectedZone2, SelectedZone selectedZone3)
	{
		Log.d("FavoriteReg_Activity", "doSaveFavoriteName()");
		ServerRequester sr = new ServerRequester(this);
		if (selectedZone1 == null)
			selectedZone1 = new SelectedZone("", 0);
		if (selectedZone2 == null)
			selectedZone2 = new SelectedZone("", 0);
		if (selectedZone3 == null)
			selectedZone3 = new SelectedZone("", 0);
		sr.saveFavoriteName(19008, selectedZone1.name, selectedZone1.number, selectedZone2.name, selectedZone2.number, selectedZone3.name, selectedZone3.number);
	}


	@Override
	public void onError(int requestCode, Exception e) {

	}

	/**
	 * Handles a marker tap: rejects a fourth pick unless a list row is marked for replacement,
	 * rejects a zone whose name and number already sit in a slot, and otherwise asks for
	 * confirmation. For example, with A1/0 and B2/0 filled and no row marked, confirming C3 writes
	 * slot 2 and makes selectedCount 3; tapping B2 with number 0 again only shows the duplicate
	 * message.
	 */
	public void selectZone(final String name, final int flag)
	{
		// selectedCount above 2 means all three slots are full; a marked row still allows a
		// replacement.
		if (selectedCount > 2 && pendingIndex == 100)
		{
			 Toast.makeText(getApplicationContext(), "최대 3개 선택이 가능합니다.", Toast.LENGTH_LONG).show();
			 return;
		}

		int length = selections.length;
		for (int index = 0; index < length; index++)
			if (selections[index] != null)
			{
				SelectedZone item = selections[index];
				if (item.name.equals(name) && item.number == flag)
				{
					Toast.makeText(getApplicationContext(), "이미 선택한 구역입니다.", Toast.LENGTH_LONG).show();
					return;
				}
			}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(name + "구역을 설정합니다.").setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SelectedZone selectedZone = new SelectedZone(name, flag);
					// pendingIndex is read when OK is pressed; a replacement clears it and leaves
					// selectedCount unchanged, since no slot was added.
					if (pendingIndex != 100)
					{
						selections[pendingIndex] = selectedZone;
						pendingIndex = 100;
					}
					else
					{
						selections[selectedCount] = selectedZone;
						++selectedCount;
					}
					dialog.cancel();
					// The saved cards are dropped after any pick, and refreshSelections then
					// switches the list over to the current slots.
					if (savedZones != null)
						savedZones.clear();
					refreshSelections();
				}
		});
		builder.create().show();
	}

	/**
	 * Turns the zone reply into cards and hands them back; the zone field is a JSON array encoded
	 * as a string, so it is parsed a second time. Each entry yields a card titled floor-areablock,
	 * e.g. floor B1, area A, block 12 give B1-A12 with A12 as the combined value, and Default_Zone
	 * falls back to 0 when absent.
	 */
	void parseZones(int requestCode, JSONObject data)
	{
		ArrayList zones= new ArrayList();
		try {
			int status = data.getInt("status");
			zones.clear();
			// A failed status only shows a message; parsing still goes on, and a missing or
			// malformed zone field drops to the catch below, which tells the user and leaves the
			// screen open.
			if (!StatusCodes.isSuccess(status))
				StatusCodes.showErrorMessage(status);
			String zoneresult = data.getString("NHGetParkingZone");
			JSONArray result = new JSONArray(zoneresult);
			for(int i=0; i < result.length(); i++)
			{
				JSONObject js = result.getJSONObject(i);
				int flag = js.getInt("MapNum");
				String floor = js.getString("Zone_Floor");
				String area = js.getString("Zone_Area");
				String zone = js.getString("Zone_Block");
				String total = js.getString("Total_Count");
				String free = js.getString("Free_Count");
				int defaultzone = 0;
				if(js.has("Default_Zone"))
					defaultzone = js.getInt("Default_Zone");
				String combined = area + zone;
				String displayName = floor + "-" + area + zone;
				zones.add(new CardItem(flag, displayName, total, free, floor, combined, defaultzone));
			}

			// The cards travel as a serializable extra under the favorite list key, and the screen
			// closes only after every entry parsed.
			Intent intent = new Intent(this, FavoriteInfo_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(getString(StringIds.favoriteListKey), zones);
			intent.putExtras(bundle);
			setResult(1103, intent);
			finish();

		}
		catch (JSONException e) {
			// setResult was not reached, so this call sets no result; the toast is the only
			// feedback.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "구역 정보를 불러오지 못했습니다.", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onDataWithParams(int i, JSONObject jsonObject, int i1, String s, String s1) {

	}

	@Override
	public void onDataReceived(int requestCode, JSONObject data) {
		if(requestCode == 19008)
		{
			loadZones();
		}
		if(requestCode == 19011)
		{
			parseZones(requestCode, data);
		}
	}

	/**
	 * Asks for the parking zones with code 19011, whose reply parseZones handles.
	 */
	public void loadZones()
	{
		ServerRequester sr = new ServerRequester(this);
		sr.requestParkingZone(19011);
	}

	@Override
	public void onNotFound(int i) {

	}

	/**
	 * Places one marker per floor row, scaling stored coordinates from a 1250 by 950 map space to
	 * the screen width and the zoomView height; each marker also gets a ZoneInfo in markerLayer
	 * keyed by its list position. Coordinates, map numbers and dong are strings, so a non-numeric
	 * value throws NumberFormatException.
	 */
	public void drawMarkers(final List zones)
	{
		mapZones = zones;
		// Posting defers the work until after the view's pending layout, so getHeight reflects the
		// laid-out view.
		zoomView.post(new Runnable()
		{
			public void run()
			{
				int width = getWindowManager().getDefaultDisplay().getWidth();
				mapHeight = zoomView.getHeight();
				// Example: a 1080 pixel wide screen gives widthScale 1250/1080, so a stored x of
				// 300 lands at ceil(259.2) = 260.
				double widthScale = 1250.0D / width;
				double heightScale = 950.0D / mapHeight;
				int index;
				int markerLeft;
				double left;
				int markerTop;
				double top;
				int offsetTop;
				int mapX;
				int mapY;
				int id;
				String zoneName;
				// Screens wider than 1250 pixels scale y by the height; narrower ones, 1250 or
				// less, scale the drawn y by the width instead.
				if (width > 1250) {
					for (index = 0; index < mapZones.size(); index++) {
						int posX = Integer.parseInt(((CrFloorDbHelper.FloorRecord) mapZones.get(index)).posX);
						int posY = Integer.parseInt(((CrFloorDbHelper.FloorRecord) mapZones.get(index)).posY);
						int mapNo = Integer.parseInt(((CrFloorDbHelper.FloorRecord) mapZones.get(index)).mapNo);
						String block = ((CrFloorDbHelper.FloorRecord) mapZones.get(index)).block;
						int zoneType = 0;
						// A missing dong gives type 0, which becomes the number selectZone stores
						// for this marker.
						if (((CrFloorDbHelper.FloorRecord) zones.get(index)).dong != null) {
							zoneType = Integer.parseInt(((CrFloorDbHelper.FloorRecord) zones.get(index)).dong);
						}

						left = posX / widthScale;
						markerLeft = (int) Math.ceil(left);
						top = posY / heightScale;
						markerTop = (int) Math.ceil(top);
						addMarker(mapNo, block, markerLeft, markerTop, zoneType);
						markerLayer.addZone(new ZoneInfo(index, markerLeft, markerTop, mapNo, block));
					}
				} else {
					for (index = 0; index < mapZones.size(); index++) {
						mapX = Integer.parseInt(((CrFloorDbHelper.FloorRecord) mapZones.get(index)).posX);
						mapY = Integer.parseInt(((CrFloorDbHelper.FloorRecord) mapZones.get(index)).posY);
						id = Integer.parseInt(((CrFloorDbHelper.FloorRecord) mapZones.get(index)).mapNo);
						zoneName = ((CrFloorDbHelper.FloorRecord) mapZones.get(index)).block;
						int flag = 0;
						if (((CrFloorDbHelper.FloorRecord) zones.get(index)).dong != null) {
							flag = Integer.parseInt(((CrFloorDbHelper.FloorRecord) zones.get(index)).dong);
						}

						// Example with width 1080 and mapHeight 950: a stored y of 400 draws at
						// ceil(345.6) = 346, while the ZoneInfo records ceil(400 / 1.0) = 400.
						markerLeft = (int) Math.ceil(mapX / widthScale);
						markerTop = (int) Math.ceil(mapY / widthScale);
						offsetTop = (int) Math.ceil(mapY / heightScale);
						addMarker(id, zoneName, markerLeft, markerTop, flag);
						markerLayer.addZone(new ZoneInfo(index, markerLeft, offsetTop, id, zoneName));
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the list from the filled slots, clearing any marked row, and resizes the list and
	 * map areas by how many slots hold a non-empty name. A tap on a row marks that slot for the
	 * next confirmed pick to overwrite and shades it grey.
	 */
	public void refreshSelections()
	{
		float mapWeight = 0.0F;

		pendingIndex = 100;
		selectionAdapter = new ItemListAdapter();
		int filled = 0;
		int length = selections.length;

		LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
		LinearLayout.LayoutParams mapParams = (LinearLayout.LayoutParams) mapLayout.getLayoutParams();
		// This branch hides the list and gives the map weight 90.
		if (selections == null || length == 0) {
			mapParams.weight = 90.0F;
			mapLayout.setLayoutParams(mapParams);
			listLayout.setVisibility(View.GONE);
			return;
		}
		listLayout.setVisibility(View.VISIBLE);
		listLayout.setLayoutParams(listParams);
		mapLayout.setLayoutParams(mapParams);
		for(int index = 0; index < selections.length; ++index)
		{
			SelectedZone item = selections[index];
			String name = null;
			int flag = 0;
			if (item != null)
			{
				name = item.name;
				flag = item.number;
			}

			if (name != null && !name.equals("")) {
				++filled;
				selectionAdapter.addItem(new CardItem(0, name, "", "", "", "", flag));
			} else {
				// length ends as the count of filled slots; the loop runs over every slot, so a
				// filled slot after an empty one is still listed.
				--length;
			}
		}

		// List and map weights always sum to 90, as in the hidden case: one row 11/79, two 19/71,
		// and any other count, zero included, 27/63.
		if (filled == 1) {
			listParams.weight = 11.0F;
			mapWeight = 79.0F;
		} else if (filled == 2) {
			listParams.weight = 19.0F;
			mapWeight = 71.0F;
		} else {
			listParams.weight = 27.0F;
			mapWeight = 63F;
		}

		mapParams.weight = mapWeight;
		selectionList.setAdapter(selectionAdapter);
		selectionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Unlike the saved-list handler, a second tap on the same row keeps it marked.
		selectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView adapterView, View view, int position, long row) {
				pendingIndex = position;
				view.setBackgroundColor(Color.rgb(220, 220, 220));
			}
		});
	}

	/**
	 * Shows UnderFloor_<floor>.png from the app's files directory in that floor's image view; a
	 * missing file leaves the view unchanged, and a floor outside 1 to 8 decodes the file but
	 * shows nothing.
	 */
	public void loadFloorImage(int floor) {
		File floorMap = new File(GlobalState.appContext.getFilesDir() + "/SmartOnePass/Map/UnderFloor_" + floor + ".png");
		if (floorMap.exists()) {
			// copy yields a mutable ARGB_8888 bitmap separate from the decoded one.
			Bitmap mapBitmap = BitmapFactory.decodeFile(floorMap.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888, true);
			switch (floor) {
				case 8:
					floor8Image.setImageBitmap(mapBitmap);
					return;
				case 7:
					floor7Image.setImageBitmap(mapBitmap);
					return;
				case 6:
					floor6Image.setImageBitmap(mapBitmap);
					return;
				case 5:
					floor5Image.setImageBitmap(mapBitmap);
					return;
				case 4:
					floor4Image.setImageBitmap(mapBitmap);
					return;
				case 3:
					floor3Image.setImageBitmap(mapBitmap);
					return;
				case 2:
					floor2Image.setImageBitmap(mapBitmap);
					return;
				case 1:
					floor1Image.setImageBitmap(mapBitmap);
					return;
				default:
					return;
			}
		}
	}

	/**
	 * Shows the cards passed in, sized with the same weight steps as refreshSelections, rebuilding
	 * each as a new card whose title is floor-zone taken from its key and value.
	 */
	public void refreshSavedZones() {
		float mapWeight = 0.0F;
		float listWeight = 0.0F;
		int count;

		LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
		LinearLayout.LayoutParams mapParams = (LinearLayout.LayoutParams) mapLayout.getLayoutParams();
		// No cards: the list is hidden and the map gets weight 90, the same as refreshSelections.
		if (savedZones == null || savedZones.size() == 0) {
			mapParams.weight = 90.0F;
			mapLayout.setLayoutParams(mapParams);
			listLayout.setVisibility(View.GONE);
			return;
		}

		if (savedZones.size() == 1) {
			listWeight = 11.0F;
			mapWeight = 79.0F;
		} else if (savedZones.size() == 2) {
			listWeight = 19.0F;
			mapWeight = 71.0F;
		} else {
			listWeight = 27.0F;
			mapWeight = 63F;
		}

		listParams.weight = listWeight;
		mapParams.weight = mapWeight;

		listLayout.setVisibility(View.VISIBLE);
		listLayout.setLayoutParams(listParams);
		mapLayout.setLayoutParams(mapParams);

		for(count = 0; count < savedZones.size(); ++count) {
			CardItem cardItem = (CardItem)savedZones.get(count);
			int flag = cardItem.getId();
			String total = cardItem.getSubtitle();
			String free = cardItem.getDesc();
			String floor = cardItem.getKey();
			String zone = cardItem.getValue();
			int number = cardItem.getFlag();
			String combined = floor + "-" + zone;
			// Example: key B2 and value C7 give the title B2-C7; the other fields keep their
			// constructor places.
			savedAdapter.addItem(new CardItem(flag, combined, total, free, floor, zone, number));
		}

		selectionList.setAdapter(savedAdapter);
		selectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long resId) {
				// A single shared flag toggles the selection. A second tap on the picked row clears
				// pendingIndex and paints that row black; a tap on another row picks that row.
				if (!(zoneToggled) || pendingIndex != position) {
					pendingIndex = position;
					view.setBackgroundColor(Color.rgb(233, 233, 233));
					zoneToggled = true;
				} else {
					pendingIndex = 100;
					view.setBackgroundColor(Color.rgb(0, 0, 0));
					zoneToggled = false;
				}
			}
		});
	}

	/**
	 * Adds one tab per floor, from the first up to floors, each showing that floor's tab content;
	 * a floors value outside 1 to 8 adds no tab. When dangiIdx is "41" the first six tabs take the
	 * combined floor-zone labels, otherwise all eight take the B1층 to B8층 labels.
	 */
	public void setupTabs(int floors)
	{
		TabHost tabHost = (TabHost)findViewById(ViewIds.tabHost);
		tabHost.setup();

		TabHost.TabSpec zone1 = tabHost.newTabSpec("Tab Spec 1");
		zone1.setContent(ViewIds.tabFloor1);
		TabHost.TabSpec zone2 = tabHost.newTabSpec("Tab Spec 2");
		zone2.setContent(ViewIds.tabFloor2);
		TabHost.TabSpec zone3 = tabHost.newTabSpec("Tab Spec 3");
		zone3.setContent(ViewIds.tabFloor3);
		TabHost.TabSpec zone4 = tabHost.newTabSpec("Tab Spec 4");
		zone4.setContent(ViewIds.tabFloor4);
		TabHost.TabSpec zone5 = tabHost.newTabSpec("Tab Spec 5");
		zone5.setContent(ViewIds.tabFloor5);
		TabHost.TabSpec zone6 = tabHost.newTabSpec("Tab Spec 6");
		zone6.setContent(ViewIds.tabFloor6);
		TabHost.TabSpec zone7 = tabHost.newTabSpec("Tab Spec 7");
		zone7.setContent(ViewIds.tabFloor7);
		TabHost.TabSpec zone8 = tabHost.newTabSpec("Tab Spec 8");
		zone8.setContent(ViewIds.tabFloor8);

		if (ParkingDbHelper.dangiIdx.equals("41"))
        {
            zone1.setIndicator("B1-A");
            zone2.setIndicator("B2-B");
            zone3.setIndicator("B3-C");
            zone4.setIndicator("B1-D");
            zone5.setIndicator("B2-E");
            zone6.setIndicator("B3-F");
        }
		else
		{
			zone1.setIndicator("B1층");
			zone2.setIndicator("B2층");
			zone3.setIndicator("B3층");
			zone4.setIndicator("B4층");
			zone5.setIndicator("B5층");
			zone6.setIndicator("B6층");
			zone7.setIndicator("B7층");
			zone8.setIndicator("B8층");
		}
		switch (floors)
		{
			case 8:
				tabHost.addTab(zone1);
				tabHost.addTab(zone2);
				tabHost.addTab(zone3);
				tabHost.addTab(zone4);
				tabHost.addTab(zone5);
				tabHost.addTab(zone6);
				tabHost.addTab(zone7);
				tabHost.addTab(zone8);
				break;
			case 7:
				tabHost.addTab(zone1);
				tabHost.addTab(zone2);
				tabHost.addTab(zone3);
				tabHost.addTab(zone4);
				tabHost.addTab(zone5);
				tabHost.addTab(zone6);
				tabHost.addTab(zone7);
				break;
			case 6:
				tabHost.addTab(zone1);
				tabHost.addTab(zone2);
				tabHost.addTab(zone3);
				tabHost.addTab(zone4);
				tabHost.addTab(zone5);
				tabHost.addTab(zone6);
				break;
			case 5:
				tabHost.addTab(zone1);
				tabHost.addTab(zone2);
				tabHost.addTab(zone3);
				tabHost.addTab(zone4);
				tabHost.addTab(zone5);
				break;
			case 4:
				tabHost.addTab(zone1);
				tabHost.addTab(zone2);
				tabHost.addTab(zone3);
				tabHost.addTab(zone4);
				break;
			case 3:
				tabHost.addTab(zone1);
				tabHost.addTab(zone2);
				tabHost.addTab(zone3);
				break;
			case 2:
				tabHost.addTab(zone1);
				tabHost.addTab(zone2);
				break;
			case 1:
				tabHost.addTab(zone1);
				break;
		}

		// Tab 0 is the first floor whenever any tab was added.
		tabHost.setCurrentTab(0);
	}

	/**
	 * The map number picks which floor slot gets the marker; numbers outside 1 to 8 add nothing.
	 */
	public void addMarker(int mapNo, final String zoneName, int offsetX, int offsetY, final int zoneType)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margins put the marker's top-left corner 16 pixels left of and above the scaled
		// point.
		params.setMargins(offsetX - 16, offsetY - 16, 0, 0);
		ImageView markerImage;
		switch(mapNo)
		{
		default:
			return;
		case 8:
			markerImage = new ImageView(this);
			markerImage.setImageResource(DrawableIds.zoneMarker);
			markerImage.setLayoutParams(params);
			floor8Slot.addView(markerImage);
			// The click uses the captured block name and type, so each marker always picks its own
			// zone.
			markerImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectZone(zoneName, zoneType);
				}
			});
			return;
		case 7:
			markerImage = new ImageView(this);
			markerImage.setImageResource(DrawableIds.zoneMarker);
			markerImage.setLayoutParams(params);
			floor7Slot.addView(markerImage);
			markerImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectZone(zoneName, zoneType);
				}
			});
			return;
		case 6:
			markerImage = new ImageView(this);
			markerImage.setImageResource(DrawableIds.zoneMarker);
			markerImage.setLayoutParams(params);
			floor6Slot.addView(markerImage);
			markerImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectZone(zoneName, zoneType);
				}
			});
			return;
		case 5:
			markerImage = new ImageView(this);
			markerImage.setImageResource(DrawableIds.zoneMarker);
			markerImage.setLayoutParams(params);
			floor5Slot.addView(markerImage);
			markerImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectZone(zoneName, zoneType);
				}
			});
			return;
		case 4:
			markerImage = new ImageView(this);
			markerImage.setImageResource(DrawableIds.zoneMarker);
			markerImage.setLayoutParams(params);
			floor4Slot.addView(markerImage);
			markerImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectZone(zoneName, zoneType);
				}
			});
			return;
		case 3:
			markerImage = new ImageView(this);
			markerImage.setImageResource(DrawableIds.zoneMarker);
			markerImage.setLayoutParams(params);
			floor3Slot.addView(markerImage);
			markerImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectZone(zoneName, zoneType);
				}
			});
			return;
		case 2:
			markerImage = new ImageView(this);
			markerImage.setImageResource(DrawableIds.zoneMarker);
			markerImage.setLayoutParams(params);
			floor2Slot.addView(markerImage);
			markerImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectZone(zoneName, zoneType);
				}
			});
			return;
		case 1:
			markerImage = new ImageView(this);
			markerImage.setImageResource(DrawableIds.zoneMarker);
			markerImage.setLayoutParams(params);
			floor1Slot.addView(markerImage);
			markerImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectZone(zoneName, zoneType);
				}
			});
			return;
		}
	}

	/**
	 * Handles the layout's back button the same way as onBackPressed.
	 */
	public void onBackClicked(View view) {
		super.onBackPressed();
		pendingIndex = 100;
	}

	/**
	 * Needs at least one appended pick; it copies slots 0, 1 and 2 into the three arguments, some
	 * possibly null, resets selectedCount and sends them.
	 */
	public void onBtnSaveClicked(View view)
	{
		if (selectedCount == 0)
		{
			Toast.makeText(getApplicationContext(), "선호 구역을 선택해주세요.", Toast.LENGTH_LONG).show();
		}
		else
		{
			SelectedZone zone1 = new SelectedZone("", 0);
			SelectedZone zone2 = new SelectedZone("", 0);
			SelectedZone zone3 = new SelectedZone("", 0);
			int length = selections.length;
			for (int selectionIndex = 0; selectionIndex < length; ++selectionIndex)
			{
				if (selectionIndex == 0)
					zone1 = selections[selectionIndex];
				else if (selectionIndex == 1)
					zone2 = selections[selectionIndex];
				else if (selectionIndex == 2)
					zone3 = selections[selectionIndex];
			}
			// The count is reset before the request goes out, so a further pick before the reply
			// writes slot 0 again.
			selectedCount = 0;
			doSaveFavoriteZone(zone1, zone2, zone3);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		pendingIndex = 100;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		current = null;
	}

	/**
	 * Builds the screen in a fixed order: views are looked up before the saved cards are listed,
	 * tabs exist before the floor images and markers are placed, and markerLayer is created before
	 * drawMarkers, whose posted work adds to it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// current is set before anything else so other code can reach this screen while it is
		// being built; onDestroy clears it.
		current = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.favoriteReg);
		// An IllegalStateException from setting the orientation is ignored so setup continues.
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch (IllegalStateException e) { };
		selectionList = (ListView)findViewById(ViewIds.listView);
		mapLayout = (RelativeLayout)findViewById(ViewIds.mapLayout);
		listLayout = (LinearLayout)findViewById(ViewIds.listLayout);
		floor1Image = (ImageView)findViewById(ViewIds.floor1Image);
		floor1Slot = (RelativeLayout)findViewById(ViewIds.floor1Slot);
		floor1Panel = (RelativeLayout)findViewById(ViewIds.floor1Panel);
		floor2Image = (ImageView)findViewById(ViewIds.floor2Image);
		floor2Slot = (RelativeLayout)findViewById(ViewIds.floor2Slot);
		floor2Panel = (RelativeLayout)findViewById(ViewIds.floor2Panel);
		floor3Image = (ImageView)findViewById(ViewIds.floor3Image);
		floor3Slot = (RelativeLayout)findViewById(ViewIds.floor3Slot);
		floor3Panel = (RelativeLayout)findViewById(ViewIds.floor3Panel);
		floor4Image = (ImageView)findViewById(ViewIds.floor4Image);
		floor4Slot = (RelativeLayout)findViewById(ViewIds.floor4Slot);
		floor4Panel = (RelativeLayout)findViewById(ViewIds.floor4Panel);
		floor5Image = (ImageView)findViewById(ViewIds.floor5Image);
		floor5Slot = (RelativeLayout)findViewById(ViewIds.floor5Slot);
		floor5Panel = (RelativeLayout)findViewById(ViewIds.floor5Panel);
		floor6Image = (ImageView)findViewById(ViewIds.floor6Image);
		floor6Slot = (RelativeLayout)findViewById(ViewIds.floor6Slot);
		floor6Panel = (RelativeLayout)findViewById(ViewIds.floor6Panel);
		floor7Image = (ImageView)findViewById(ViewIds.floor7Image);
		floor7Slot = (RelativeLayout)findViewById(ViewIds.floor7Slot);
		floor7Panel = (RelativeLayout)findViewById(ViewIds.floor7Panel);
		floor8Image = (ImageView)findViewById(ViewIds.floor8Image);
		floor8Slot = (RelativeLayout)findViewById(ViewIds.floor8Slot);
		floor8Panel = (RelativeLayout)findViewById(ViewIds.floor8Panel);
		zoomView = (ZoomView)findViewById(ViewIds.zoomView);
		tabLayout = (LinearLayout)findViewById(ViewIds.tabFloor1);
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch (IllegalStateException e) { };
		Log.d("FavoriteReg_Activity", "DBHelperParking.mStrMapFloor : " + ParkingDbHelper.mapFloor);
		// mapFloor must be a decimal number string; it sets how many tabs and floor images are
		// loaded.
		int floors = Integer.parseInt(ParkingDbHelper.mapFloor);
		savedZones = (ArrayList<CardItem>) getIntent().getSerializableExtra(getString(StringIds.favoriteListKey));
		savedAdapter = new ItemListAdapter();
		selectionAdapter = new ItemListAdapter();

		if (savedZones != null)
		{
			// Only the first three saved entries fit the three-slot selections array.
			selectedCount = Math.min(savedZones.size(), selections.length);
			for (int selectedIndex = 0; selectedIndex < selectedCount; ++selectedIndex)
			{
				// Each slot takes the card's combined value as its name and its flag as the
				// number, the pair selectZone compares for duplicates.
				SelectedZone savedZone = new SelectedZone(((CardItem)savedZones.get(selectedIndex)).getCombined(), ((CardItem)savedZones.get(selectedIndex)).getFlag());
				selections[selectedIndex] = savedZone;
			}
		}

		setupTabs(floors);
		for(int floor=1; floor <= floors; ++floor)
		{
			loadFloorImage(floor);
		}
		refreshSavedZones();
		markerLayer = new ZoneMarkerList();
		// Markers are drawn only when the floor table check passes; otherwise the maps show
		// without them.
		if (GlobalState.floorDbHelper.checkFloorArrayTable())
			drawMarkers(GlobalState.floorDbHelper.getFloorRows());
	}

	/**
	 * A picked zone: name and number together identify it, and an empty name counts as an unused
	 * slot when listing.
	 */
	public class SelectedZone {
		public int number;
		public String name;

		public SelectedZone(String name, int number)
		{
			this.name = name;
			this.number = number;
		}
	}
}
