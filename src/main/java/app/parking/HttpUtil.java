package app.parking;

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
		for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xff) + 1) {
			int end = Math.min(i + 1 + (scanRecord[i] & 0xff), scanRecord.length), type = scanRecord[i + 1] & 0xff;
			if (type == 0x06 || type == 0x07) {
				for (int p = i + 2; p + 16 <= end; p += 16) uuids.add(uuidText(scanRecord, p, true));
			} else if (type == 0xff && end - i - 2 >= 20 && scanRecord[i + 2] == 0x4c && scanRecord[i + 3] == 0
					&& scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
				uuids.add(uuidText(scanRecord, i + 6, false));
			}
		}
		while (uuids.size() < 2) uuids.add("");
		return uuids.toArray(new String[0]);
	}

	private static String uuidText(byte[] b, int from, boolean littleEndian)
	{
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < 16; k++) {
			if (k == 4 || k == 6 || k == 8 || k == 10) s.append('-');
			s.append(String.format("%02x", b[from + (littleEndian ? 15 - k : k)] & 0xff));
		}
		return s.toString();
	}

	public static boolean isFlagSet(int value, int bit)
	{
		return (value & (1 << bit)) != 0;
	}
}
