/*
 * Robolectric tests of the pay SDK's HTTP layer and its HttpDNS helper. A LocalPayServer on port
 * 8080 maps pay.example to 127.0.0.1. The tests cover a POST that reaches that host through the
 * HttpDNS answer, rejection of an answer with a bad signature, the IP cache, and host-to-IP URL
 * rewriting.
 */
package cn.uc.paysdk.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.dns.UCDNSHelper;
import cn.uc.paysdk.common.dns.UCDNSLog;
import cn.uc.paysdk.server.LocalPayServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
	private LocalPayServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// HttpConnection and the HTTP client builders read CommonVars.context, so it is set before
		// any request.
		CommonVars.context = context;
		Map<String, String> hosts = new HashMap<String, String>();
		hosts.put("pay.example", "127.0.0.1");
		// Only hosts in this map get an HttpDNS answer.
		server = new LocalPayServer(8080, hosts);
		server.start();
	}

	@After
	public void tearDown() {
		// Stops the server so port 8080 is free for the next test.
		server.stop();
	}

	@Test
	public void postFallsBackToHttpDnsAndVerifiesTheSignedAnswer() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("a", "1");
		params.put("b", "2");
		UCDNSLog log = new UCDNSLog();

		// pay.example is not a real host. The test expects the request to reach the local server
		// through the HttpDNS address, and the server echoes the posted parameters in its data
		// object.
		byte[] data = new HttpConnection(context).getBodyStrByPostEx("http://pay.example:8080/api", params, log);

		JSONObject answer = new JSONObject(new String(data, "UTF-8"));
		assertEquals(1, answer.getJSONObject("state").getInt("code"));
		assertEquals("1", answer.getJSONObject("data").getString("a"));
		assertEquals("2", answer.getJSONObject("data").getString("b"));
		// The DNS log records the address that was used and a successful result.
		assertEquals("127.0.0.1", log.getHostName());
		assertTrue(log.getResult());
	}

	@Test
	public void answerWithWrongSignatureGivesNoData() throws Exception {
		// Port 0 lets the system choose a free port. The server answers every path with a fixed
		// body whose signature does not verify.
		HttpServer forged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		forged.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = "1`0`e30=".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		forged.start();
		try {
			String url = "http://127.0.0.1:" + forged.getAddress().getPort() + "/api";
			// A response that fails signature checking gives null instead of its body.
			assertNull(new HttpConnection(context).getBodyStrByPostEx(url, new HashMap<String, String>(), new UCDNSLog()));
		} finally {
			forged.stop(0);
		}
	}

	@Test
	public void httpDnsAnswerFillsTheCacheOnlyForKnownHosts() {
		// A host known to the server resolves, and the answer is cached for later lookups.
		assertEquals("127.0.0.1", UCDNSHelper.requestUCDNSForIP("pay.example"));
		assertEquals("127.0.0.1", UCDNSHelper.getIPFromCacheByHostName("pay.example"));
		assertNull(UCDNSHelper.requestUCDNSForIP("unknown.example"));
		// An unknown host and an IP literal both get null.
		assertNull(UCDNSHelper.requestUCDNSForIP("10.0.0.1"));
	}

	@Test
	public void hostReplacementAndUnusedIpCache() {
		assertTrue(UCDNSHelper.isIP("192.168.1.20"));
		assertFalse(UCDNSHelper.isIP("pay.example"));
		// Only a dotted address with four parts counts as an IP.
		assertFalse(UCDNSHelper.isIP("1.2.3"));
		// A URL whose host is already an IP is returned unchanged. An uncached host name gives
		// null unless an IP is passed, which then replaces the host.
		assertEquals("http://10.1.2.3:80/a", UCDNSHelper.replaceHostURLToIpURL("http://10.1.2.3:80/a"));
		assertNull(UCDNSHelper.replaceHostURLToIpURL("http://cold.example/a"));
		assertEquals("http://10.9.9.9/a", UCDNSHelper.replaceHostURLToIpURL("http://cold.example/a", "10.9.9.9"));
		assertEquals("http://10.1.2.3/a", UCDNSHelper.replaceHostURLToIpURL("http://10.1.2.3/a", "10.9.9.9"));

		UCDNSHelper.requestUCDNSForIP("pay.example");
		// Marking the cached address as unused moves it out of the normal cache, so it is only
		// returned by the unused-address lookup.
		UCDNSHelper.setUnusedIPFromCacheByHostName("pay.example", "127.0.0.1");
		assertNull(UCDNSHelper.getIPFromCacheByHostName("pay.example"));
		assertEquals("127.0.0.1", UCDNSHelper.getUnusedIPFromCacheByHostName("pay.example"));
	}
}
