package app.parking;

import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;
import com.neovisionaries.bluetooth.ble.advertising.UUIDs;

import org.json.JSONObject;

import util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/** HTTP requests to the servers and small byte helpers for the BLE code. */
public class HttpUtil
{
	public HttpUtil() {}

	/**
	 * GET sends each top-level field of json as a request header and no body; any other method
	 * sends json as a UTF-8 body (application/json). Returns the body text for any status.
	 */
	public static String request(String url, String method, JSONObject json) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			if (json != null && "GET".equals(method)) {
				for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
					String key = keys.next();
					conn.setRequestProperty(key, json.optString(key));
				}
			} else if (json != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(json.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			InputStream in;
			try {
				in = conn.getInputStream();
			} catch (IOException e) {
				in = conn.getErrorStream();
				if (in == null) throw e;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream is = in) {
				byte[] buf = new byte[4096];
				for (int n; (n = is.read(buf)) > 0; ) body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** Two hex digits per byte ("0A1b" gives {0x0a, 0x1b}); null or "" gives an empty array. */
	public static byte[] hexToBytes(String hex)
	{
		byte[] out = HexUtil.hexToBytes(hex);
		return out == null ? new byte[0] : out;
	}

	/**
	 * The advert's 128-bit service UUIDs (AD types 0x06/0x07, little-endian) and iBeacon UUID
	 * (manufacturer data 4C 00 02 15), in advert order, lower-case 8-4-4-4-12; at least two
	 * entries, "" where none.
	 */
	public static String[] parseUuids(byte[] scanRecord)
	{
		List<String> uuids = new ArrayList<String>();
		for (ADStructure s : scanRecord == null ? new ArrayList<ADStructure>() : ADPayloadParser.getInstance().parse(scanRecord)) {
			if (s instanceof UUIDs && (s.getType() == 0x06 || s.getType() == 0x07)) {
				for (UUID uuid : ((UUIDs) s).getUUIDs()) uuids.add(uuid.toString());
			} else if (s instanceof IBeacon) {
				uuids.add(((IBeacon) s).getUUID().toString());
			}
		}
		while (uuids.size() < 2) uuids.add("");
		return uuids.toArray(new String[0]);
	}

	public static boolean isFlagSet(int value, int bit)
	{
		return (value & (1 << bit)) != 0;
	}
}
