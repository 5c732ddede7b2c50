package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the apartment complex's backend: the main server (complex list, manual, browser
 * pages) and the complex ("dangi") server (AES-enveloped parking API, map images) in one process
 * on a free loopback port. Answers are computed from the request and data.json next to this file;
 * favourites saved by a device are kept in memory. Uses only the JDK and org.json.
 */
public class BackendServer
{
	static final int OK = 50000, FAIL = 50001, NOT_FOUND = 50004;
	final JSONObject data;
	final HttpServer http;
	final Map<String, JSONArray> favourites = new HashMap<String, JSONArray>();
	String lastImei = "";

	BackendServer() throws IOException
	{
		try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("server/data.json", e);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
	}

	public static BackendServer start() throws IOException
	{
		BackendServer server = new BackendServer();
		server.http.start();
		return server;
	}

	public int port() { return http.getAddress().getPort(); }

	public String url() { return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port(); }

	public void stop() { http.stop(0); }

	synchronized void handle(HttpExchange x) throws IOException
	{
		String path = x.getRequestURI().getPath(), type = "application/json";
		byte[] body;
		int code = 200;
		try {
			JSONObject pages = data.getJSONObject("pages");
			if (path.equals("/apt/list/app/spk")) {
				body = bytes(complexList(new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
			} else if (path.startsWith("/manual/android/theh/")) {
				String n = path.substring(21);
				boolean known = imageNames().contains("/manual_" + n + "/");
				body = bytes(reply(known ? OK : NOT_FOUND).put("ImgPath", known ? url() + "/images/manual_" + n + ".png" : ""));
			} else if (pages.has(path)) {
				type = "text/html; charset=utf-8";
				body = bytes(pages.getString(path));
			} else if (path.startsWith("/images/") && path.endsWith(".png") && imageNames().contains("/" + path.substring(8, path.length() - 4) + "/")) {
				type = "image/png";
				body = png(path);
			} else if (path.startsWith("/apt/")) {
				type = "text/plain";
				body = bytes(aes(Cipher.ENCRYPT_MODE, parkingApi(path, x).toString()));
			} else {
				code = 404;
				body = bytes(reply(NOT_FOUND));
			}
		} catch (Exception e) {
			code = 400;
			body = bytes("{\"status\":" + FAIL + ",\"msg\":\"bad request\",\"list\":[]}");
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	/** S1: the complexes, each pointing at this server. */
	JSONObject complexList(JSONObject request) throws Exception
	{
		if (!request.has("IMEI")) return reply(FAIL).put("msg", "IMEI missing").put("list", new JSONArray());
		JSONArray list = new JSONArray(data.getJSONArray("complexes").toString());
		for (int i = 0; i < list.length(); i++)
			list.getJSONObject(i).put("ServerIP", http.getAddress().getAddress().getHostAddress()).put("ServerPort", String.valueOf(port()));
		return reply(OK).put("msg", "OK").put("list", list);
	}

	/** The AES-enveloped calls: inner JSON in the "data" header (GET) or body field (POST). */
	JSONObject parkingApi(String path, HttpExchange x) throws Exception
	{
		JSONObject inner;
		try {
			String envelope = "POST".equals(x.getRequestMethod())
					? new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("data")
					: x.getRequestHeaders().getFirst("data");
			inner = new JSONObject(aes(Cipher.DECRYPT_MODE, envelope));
		} catch (Exception e) {
			return reply(FAIL).put("msg", "bad envelope");
		}
		JSONArray zones = data.getJSONArray("zones"), saved = favourites.get(inner.optString("IMEI", lastImei));
		switch (path) {
			case "/apt/save/parking/name":
				return saveFavourites(inner);
			case "/apt/nearhome/favor/info":
				return reply(saved == null ? NOT_FOUND : OK).put("NHGetParkingZone", saved == null ? new JSONArray() : saved);
			case "/apt/nearhome/noti/touch":
				// Without favourites the complex's default zones are reported.
				return reply(OK).put("NHGetParkingZone", saved == null ? zones : saved).put("defaultValue", saved == null ? "1" : "0");
			case "/apt/nearhome/floor/icon":
				JSONArray icons = new JSONArray();
				for (int i = 0; i < zones.length(); i++) {
					JSONObject z = zones.getJSONObject(i);
					icons.put(new JSONObject().put("Block", zoneName(z))
							.put("MapNo", String.valueOf(z.getInt("MapNum"))).put("PosX", z.getString("PosX")).put("PosY", z.getString("PosY"))
							.put("Dong", String.valueOf(z.getInt("Default_Zone"))));
				}
				return reply(OK).put("NHFloorIcon", icons);
			case "/apt/nearhome/map/info":
				JSONArray floors = new JSONArray(data.getJSONArray("floors").toString());
				for (int f = 0; f < floors.length(); f++) {
					int total = 0, free = 0;
					for (int i = 0; i < zones.length(); i++) {
						JSONObject z = zones.getJSONObject(i);
						if (z.getInt("MapNum") != floors.getJSONObject(f).getInt("MapNum")) continue;
						total += z.getInt("Total_Count");
						free += z.getInt("Free_Count");
					}
					floors.getJSONObject(f).put("Total_Sum", String.valueOf(total)).put("Free_Sum", String.valueOf(free));
				}
				return reply(OK).put("NHFloorInfo", floors);
			case "/apt/parking/info/web":
				JSONArray cars = new JSONArray();
				for (int i = 0; i < data.getJSONArray("parked").length(); i++) {
					JSONObject p = data.getJSONArray("parked").getJSONObject(i);
					String block = p.getString("block");
					cars.put(new JSONObject().put("Carnum", p.getString("car")).put("Block1", block).put("MapNo", mapNum(block.substring(0, block.indexOf('-'))))
							.put("MapLocation", p.getString("x") + "^" + p.getString("y"))
							.put("PlateNo", p.getString("car")).put("Block", block).put("HnPosX", p.getString("x")).put("HnPosY", p.getString("y")));
				}
				return reply(OK).put("parkingDataArray", cars);
			default:
				return reply(NOT_FOUND);
		}
	}

	/** Up to three named zones ("B1-A2") with their dong numbers; an unknown zone or no IMEI fails. */
	JSONObject saveFavourites(JSONObject inner) throws Exception
	{
		if (!inner.has("IMEI")) return reply(FAIL).put("msg", "IMEI missing");
		JSONArray list = new JSONArray(), zones = data.getJSONArray("zones");
		for (int n = 1; n <= 3; n++) {
			String name = inner.optString("listFavor" + n);
			if (name.isEmpty()) continue;
			JSONObject found = null;
			for (int i = 0; i < zones.length(); i++) {
				JSONObject z = zones.getJSONObject(i);
				if (name.equals(zoneName(z)))
					found = new JSONObject(z.toString()).put("Default_Zone", inner.optInt("nDong" + n));
			}
			if (found == null) return reply(FAIL).put("msg", "unknown zone " + name);
			list.put(found);
		}
		lastImei = inner.getString("IMEI");
		favourites.put(lastImei, list);
		return reply(OK).put("msg", "OK");
	}

	/** A zone's name as the app writes it: "B1-A2". */
	static String zoneName(JSONObject z) throws Exception
	{
		return z.getString("Zone_Floor") + "-" + z.getString("Zone_Area") + z.getString("Zone_Block");
	}

	String mapNum(String floorTitle) throws Exception
	{
		JSONArray floors = data.getJSONArray("floors");
		for (int f = 0; f < floors.length(); f++)
			if (floors.getJSONObject(f).getString("MapTitle").equals(floorTitle)) return String.valueOf(floors.getJSONObject(f).getInt("MapNum"));
		return floorTitle;
	}

	/** "/name/" for each image: UnderFloor_<MapNum>, <MapNo> and the lower-case floor of each car, manual_<n>. */
	String imageNames() throws Exception
	{
		StringBuilder names = new StringBuilder("/");
		for (int f = 0; f < data.getJSONArray("floors").length(); f++)
			names.append("UnderFloor_").append(data.getJSONArray("floors").getJSONObject(f).getInt("MapNum")).append('/');
		for (int i = 0; i < data.getJSONArray("parked").length(); i++) {
			String floor = data.getJSONArray("parked").getJSONObject(i).getString("block").split("-")[0];
			names.append(mapNum(floor)).append('/').append(floor.toLowerCase()).append('/');
		}
		for (int i = 0; i < data.getJSONArray("manuals").length(); i++)
			names.append("manual_").append(data.getJSONArray("manuals").getString(i)).append('/');
		return names.toString();
	}

	/** A small solid-colour PNG (32x24, RGB); the colour follows the name. */
	static byte[] png(String name) throws IOException
	{
		int rgb = 0x808080 | name.hashCode() & 0x7f7f7f;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream(), zipped = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int i = 0; i < 24 * 97; i++) pixels.write(i % 97 == 0 ? 0 : rgb >> 8 * (2 - (i % 97 - 1) % 3));
		try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
			pixels.writeTo(z);
		}
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, 32, 0, 0, 0, 24, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException
	{
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** The app's AesCipher: AES/CBC/PKCS5Padding, same key and IV, Base64 without line breaks. */
	static String aes(int mode, String text) throws Exception
	{
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec("AES_KEY_PLACEHOLDER_32_BYTES_XXX".getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec("aw90rela942f65u2".getBytes(StandardCharsets.US_ASCII)));
		if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	static JSONObject reply(int status) throws Exception { return new JSONObject().put("status", status); }

	static byte[] bytes(Object text) { return text.toString().getBytes(StandardCharsets.UTF_8); }
}
