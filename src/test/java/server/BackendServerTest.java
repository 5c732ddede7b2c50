/*
 * Calls a local BackendServer over HTTP through the app's HttpUtil and AesCipher and checks the
 * JSON it returns, with a fresh server for each test. Main-server routes take plain JSON. Parking
 * routes go through parking, which wraps the inner JSON as an AES string under "data" and decrypts
 * the reply. The tests cover the complex list, the manual and html pages, favourites saved and
 * read back, floor, icon and parked-car data, PNG map images and a malformed envelope.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.parking.AesCipher;
import app.parking.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {
	/**
	 * Started fresh before each test, so favourites saved in one test do not carry into another.
	 */
	BackendServer server;

	@Before
	public void start() throws Exception {
		server = BackendServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** As ServerRequester: inner JSON → {"data": AES}; the reply body is AES too. */
	JSONObject parking(String path, String method, JSONObject inner) throws Exception {
		JSONObject envelope = new JSONObject().put("data", AesCipher.encrypt(inner.toString()));
		return new JSONObject(AesCipher.decrypt(HttpUtil.request(server.url() + path, method, envelope)));
	}

	@Test
	public void mainServerListsComplexesOnItself() throws Exception {
		JSONObject reply = new JSONObject(HttpUtil.request(server.url() + "/apt/list/app/spk", "POST", new JSONObject().put("IMEI", "")));
		assertEquals(50000, reply.getInt("status"));
		JSONObject complex = new JSONArray(reply.getString("list")).getJSONObject(0);
		// A listed complex points back at this same server, so picking it keeps later parking
		// calls on it.
		assertEquals(server.url(), "http://" + complex.getString("ServerIP") + ":" + complex.getString("ServerPort"));
		assertEquals(15, complex.getInt("DelayTime1"));
		// A body without IMEI gets 50001, while one with IMEI present, even empty, gets 50000.
		assertEquals(50001, new JSONObject(HttpUtil.request(server.url() + "/apt/list/app/spk", "POST", new JSONObject())).getInt("status"));

		// Manual index 1 answers with an image path on this server; index 9 answers with status
		// 50004 instead.
		String imgPath = new JSONObject(HttpUtil.request(server.url() + "/manual/android/theh/1", "GET",
				new JSONObject().put("Authorization", "Bearer "))).getString("ImgPath");
		assertTrue(imgPath.startsWith(server.url()));
		assertEquals(50004, new JSONObject(HttpUtil.request(server.url() + "/manual/android/theh/9", "GET", new JSONObject())).getInt("status"));
		assertTrue(HttpUtil.request(server.url() + "/manual/permission", "GET", null).contains("<html>"));
		assertTrue(HttpUtil.request(server.url() + "/images/spk/doors.html", "GET", null).contains("<html>"));
	}

	@Test
	public void savedFavouritesComeBack() throws Exception {
		JSONObject token = new JSONObject().put("Authorization", "Bearer ");
		// Before any save, favourite info answers 50004, and the touch defaults hold defaultValue
		// "1" with three zones.
		assertEquals(50004, parking("/apt/nearhome/favor/info", "GET", token).getInt("status"));
		JSONObject defaults = parking("/apt/nearhome/noti/touch", "GET", token);
		assertEquals("1", defaults.getString("defaultValue"));
		assertEquals(3, new JSONArray(defaults.getString("NHGetParkingZone")).length());

		// Each favourite is text like "B2-A3" with a dong number; empty strings and 0 fill the
		// unused slots.
		JSONObject save = new JSONObject().put("IMEI", "key1").put("listFavor1", "B2-A3").put("nDong1", 7)
				.put("listFavor2", "").put("nDong2", 0).put("listFavor3", "").put("nDong3", 0);
		assertEquals(50000, parking("/apt/save/parking/name", "POST", save).getInt("status"));
		// save.put changes the same object, so each call builds on the last. First listFavor2
		// "Z9-Q1" is refused; then listFavor2 is cleared and IMEI removed (org.json put with null
		// removes the key), which is also refused.
		assertEquals(50001, parking("/apt/save/parking/name", "POST", save.put("listFavor2", "Z9-Q1")).getInt("status"));
		assertEquals(50001, parking("/apt/save/parking/name", "POST", save.put("listFavor2", "").put("IMEI", null)).getInt("status"));

		// The saved "B2-A3" comes back split: Zone_Floor is "B2", Zone_Area plus Zone_Block give
		// "A3", and nDong1 7 becomes Default_Zone.
		JSONObject favourite = new JSONArray(parking("/apt/nearhome/favor/info", "GET", token).getString("NHGetParkingZone")).getJSONObject(0);
		assertEquals("B2", favourite.getString("Zone_Floor"));
		assertEquals("A3", favourite.getString("Zone_Area") + favourite.getString("Zone_Block"));
		assertEquals(7, favourite.getInt("Default_Zone"));
		// Once a favourite exists, touch reports defaultValue "0" and its first zone is on map 2.
		JSONObject touch = parking("/apt/nearhome/noti/touch", "GET", token);
		assertEquals("0", touch.getString("defaultValue"));
		assertEquals(2, new JSONArray(touch.getString("NHGetParkingZone")).getJSONObject(0).getInt("MapNum"));
	}

	@Test
	public void floorsParkedCarsAndMapImages() throws Exception {
		JSONObject token = new JSONObject().put("Authorization", "Bearer ");
		JSONObject b1 = parking("/apt/nearhome/map/info", "GET", token).getJSONArray("NHFloorInfo").getJSONObject(0);
		// Fields are joined with spaces so one assertion checks several values at once.
		assertEquals("B1 70 15", b1.getString("MapTitle") + " " + b1.getString("Total_Sum") + " " + b1.getString("Free_Sum"));

		JSONObject icon = parking("/apt/nearhome/floor/icon", "GET", token).getJSONArray("NHFloorIcon").getJSONObject(1);
		assertEquals("B1-A2 1 520 260 102", icon.getString("Block") + " " + icon.getString("MapNo") + " " + icon.getString("PosX")
				+ " " + icon.getString("PosY") + " " + icon.getString("Dong"));

		JSONObject reply = parking("/apt/parking/info/web", "GET", token);
		assertEquals(50000, reply.getInt("status"));
		JSONObject car = new JSONArray(reply.getString("parkingDataArray")).getJSONObject(0);
		// Block1, MapNo and MapLocation "120^300" hold the same position that Block, HnPosX and
		// HnPosY give separately.
		assertEquals("B2-A3 2 120^300", car.getString("Block1") + " " + car.getString("MapNo") + " " + car.getString("MapLocation"));
		assertEquals("B2-A3 120 300", car.getString("Block") + " " + car.getString("HnPosX") + " " + car.getString("HnPosY"));
		assertEquals(car.getString("Carnum"), car.getString("PlateNo"));

		// Each named image must arrive whole, with byte count equal to Content-Length and starting
		// with the PNG signature; an unknown name such as 9 gets 404.
		for (String name : new String[] {"UnderFloor_1", "2", "b2"}) {
			HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/images/" + name + ".png").openConnection();
			try (InputStream in = conn.getInputStream()) {
				byte[] png = in.readAllBytes();
				assertEquals(png.length, conn.getContentLength());
				assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
			}
		}
		assertEquals(404, ((HttpURLConnection) new URL(server.url() + "/images/9.png").openConnection()).getResponseCode());
	}

	@Test
	public void badEnvelopeFails() throws Exception {
		// A "data" value that is not AES output still gets a reply that decrypts, carrying status
		// 50001.
		String reply = HttpUtil.request(server.url() + "/apt/nearhome/map/info", "GET", new JSONObject().put("data", "not-aes"));
		assertEquals(50001, new JSONObject(AesCipher.decrypt(reply)).getInt("status"));
	}
}
