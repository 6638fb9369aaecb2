/*
 * Runs AsyncDataLoader against an in-process HTTP server on a loopback port, a new server for each
 * test. The contexts serve a parsable geocode reply, a body that is not XML, and an echo of the
 * method and body. load starts the loader and keeps idling the main looper until a callback fires,
 * because the result is posted to that looper and only delivered when the test idles it.
 */
package com.elvivik.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvivik.handler.GeocodeAddressHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncDataLoaderTest {
	private HttpServer server;
	private String base;
	private String postedBody;
	private String postedType;

	/** Records what the loader reports. */
	public static class Result implements DataLoaderCallback {
		public Object data;
		public Integer error;
		/**
		 * Set by either callback, so load stops waiting whichever way the load ends.
		 */
		boolean done;
		public void onDataReceived(Object d) { data = d; done = true; }
		public void onError(int code) { error = code; done = true; }
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is read back from the bound address below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/geo", ex -> reply(ex, "<LatLong><Latitude>44.97</Latitude><Longitude>-93.26</Longitude></LatLong>"));
		server.createContext("/bad", ex -> reply(ex, "not xml"));
		// Records the Content-Type and body the loader sent and replies with the method and body
		// joined by a colon, so a GET with no body gives GET:.
		server.createContext("/echo", ex -> {
			postedType = ex.getRequestHeaders().getFirst("Content-Type");
			postedBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply(ex, ex.getRequestMethod() + ":" + postedBody);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void reply(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	public static Result load(String... params) throws InterruptedException {
		Result r = new Result();
		AsyncDataLoader loader = new AsyncDataLoader();
		loader.setCallback(r);
		loader.execute(params);
		// At most 500 rounds of 10 ms, about 5 s, idling the main looper each round so the posted
		// result gets delivered.
		for (int i = 0; i < 500 && !r.done; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("loader reported nothing", r.done);
		return r;
	}

	@Test
	public void getParsedByNamedHandler() throws Exception {
		Result r = load(base + "/geo", "com.elvivik.handler.GeocodeAddressHandler");
		GeocodeAddressHandler h = (GeocodeAddressHandler) r.data;
		assertEquals("44.97", h.getParsedData().getLatitude());
		assertEquals("-93.26", h.getParsedData().getLongitude());
	}

	@Test
	public void withoutHandlerTheStreamIsDelivered() throws Exception {
		Result r = load(base + "/echo", null);
		assertEquals("GET:", new String(((InputStream) r.data).readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void fourArgumentsPostTheBody() throws Exception {
		Result r = load(base + "/echo", null, "application/json", "{\"code\":\"1\"}");
		assertEquals("POST:{\"code\":\"1\"}", new String(((InputStream) r.data).readAllBytes(), StandardCharsets.UTF_8));
		// startsWith tolerates a parameter after the media type.
		assertTrue(postedType.startsWith("application/json"));
	}

	@Test
	public void unparsableReplyIsDataRetrieveFailure() throws Exception {
		// The server answers 200, but the body is not XML, so parsing fails and the generic catch
		// reports data failure rather than the network error.
		assertEquals(Integer.valueOf(AsyncHttpConnectionHandler.DATA_RETRIEVE_FAILURE),
				load(base + "/bad", "com.elvivik.handler.GeocodeAddressHandler").error);
	}

	@Test
	public void refusedConnectionIsNetworkError() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once leaves a port with no listener, so the
		// connection is refused and the loader reports DID_ERROR.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertEquals(Integer.valueOf(AsyncHttpConnectionHandler.DID_ERROR), load("http://127.0.0.1:" + port + "/geo", null).error);
	}
}
