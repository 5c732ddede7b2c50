package app.parking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Test
	public void getSendsHeadersAndPostSendsBody() throws Exception {
		HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		echo.createContext("/", x -> {
			byte[] body = (x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("data") + " "
					+ x.getRequestHeaders().getFirst("Content-Type") + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			x.sendResponseHeaders(418, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		echo.start();
		try {
			String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/x";
			assertEquals("GET abc null ", HttpUtil.request(url, "GET", new JSONObject().put("data", "abc")));
			assertEquals("POST null application/json {\"IMEI\":\"가\"}", HttpUtil.request(url, "POST", new JSONObject().put("IMEI", "가")));
		} finally {
			echo.stop(0);
		}
	}

	@Test
	public void parseUuidsReadsBeaconAndServiceUuids() {
		byte[] beacon = HttpUtil.hexToBytes("0201061aff4c0002154361725f5461675f5465726d696e616c00010002c5");
		assertArrayEquals(new String[] {"4361725f-5461-675f-5465-726d696e616c", ""}, HttpUtil.parseUuids(beacon));
		byte[] service = HttpUtil.hexToBytes("02010611071afc190853177ab90d464ed040dabee80000");
		assertArrayEquals(new String[] {"e8beda40-d04e-460d-b97a-17530819fc1a", ""}, HttpUtil.parseUuids(service));
	}

	@Test
	public void networkTypeFollowsActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, NetworkUtil.getNetworkType(context));
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, NetworkUtil.getNetworkType(context));
	}
}
