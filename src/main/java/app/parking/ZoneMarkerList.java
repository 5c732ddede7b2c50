package app.parking;

import java.util.ArrayList;
import java.util.List;

/** The zones drawn on the favourite-zone map, kept in memory while the screen is open. */
public class ZoneMarkerList {
	private final List<ZoneInfo> zones = new ArrayList<ZoneInfo>();

	public void addZone(ZoneInfo zone) {
		zones.add(zone);
	}
}
