/*
 * Runs AUL_HttpRequest against a JDK HttpServer on a free loopback port that records each request
 * body and answers by path. /ok gets 200 with Thanks, /empty gets 204 with no body, and any other
 * path gets 500 with Broken. post runs the request, waits for its background work, then idles the
 * main looper before reading what the callback stored. The tests check the reply text, the failure
 * text and the offline text, and that nothing is sent while offline.
 */
package com.pribevel.buildit.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 40: AUL_HttpRequest against a small local server. */
@RunWith(RobolectricTestRunner.class)
public class AUL_HttpRequestTest {
	private HttpServer server;
	private String base;
	/**
	 * Bodies of all requests the server received, in order; its size doubles as the request count.
	 */
	private final List<String> posted = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the real one after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (exchange.getRequestURI().getPath().equals("/empty")) {
				// A length of -1 means the response has no body.
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
				return;
			}
			boolean ok = exchange.getRequestURI().getPath().equals("/ok");
			byte[] reply = (ok ? "Thanks" : "Broken").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String post(String url, String message) throws Exception {
		// A one-element array lets the lambda store the reply text.
		final String[] result = new String[1];
		AUL_HttpRequest request = new AUL_HttpRequest(RuntimeEnvironment.getApplication(), reply -> result[0] = reply);
		request.execute(url, message);
		// Waits up to 20 seconds for the background work. The callback is then expected on the
		// main thread, so the looper is idled before result[0] is read.
		request.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@Test
	public void postsMessageAndCallsBackWithReplyFailureOrOfflineText() throws Exception {
		assertEquals("Thanks", post(base + "/ok", "Hello there & more"));
		// The message is sent as a form field named message, URL-encoded: spaces become + and &
		// becomes %26.
		assertEquals("message=Hello+there+%26+more", posted.get(0));

		assertEquals("An issue has occurred while attempting to complete this task. Please try again.", post(base + "/fail", "x"));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			// Both Wi-Fi and mobile are marked disconnected so the request sees no network at all.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertEquals("No network connection detected.", post(base + "/ok", "x"));
		// Only the /ok and /fail posts reached the server; the offline call sent nothing.
		assertEquals(2, posted.size());
	}

	@Test
	public void nonOkReplyWithoutBodyGivesFailureText() throws Exception {
		// A 204 reply has no entity.
		assertEquals("An issue has occurred while attempting to complete this task. Please try again.", post(base + "/empty", "x"));
	}
}
