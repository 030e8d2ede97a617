/*
 * Starts the echo server once for the class on a free port, then drives HttpHelper, ApiClient and
 * Response against it, checking that what the client sent comes back in the reply body. Failure
 * codes are checked with local sockets that reject the scheme, never answer, never accept or
 * refuse, and Response parsing is checked on hand-built JSON.
 */
package com.quasavel.api.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpTest {
	
	/**
	 * Token that ApiClient is expected to send for the inputs used in apiClientSignsGetAndPost,
	 * the same for GET and POST.
	 */
	private static final String TOKEN = "1001034bc2ded164dde22d80a66bdea7d40de211bc31";
	private static HttpServer server;
	private static String base;
	
	/**
	 * Has the same shape as the echoed body, so getBody can map method, path and params into these
	 * public fields.
	 */
	public static class Echo {
		public String method;
		public String path;
		public Map<String,String> params;
	}
	
	/**
	 * Port 0 lets the OS choose a free port, and base is built from the address actually bound.
	 */
	@BeforeClass
	public static void start() throws Exception {
		//ApiServer (stubs/) is in the default package, which a named package cannot import
		server = (HttpServer) Class.forName("ApiServer").getMethod("start", int.class).invoke(null, 0);
		base = "http://127.0.0.1:"+server.getAddress().getPort();
	}
	
	/**
	 * A delay of 0 stops the server without waiting for open exchanges.
	 */
	@AfterClass
	public static void stop() {
		server.stop(0);
	}
	
	@Test
	public void helperGet() {
		HttpHelper helper = new HttpHelper(base+"/hello");
		helper.setParameter("name", "张三", "utf-8");
		helper.setParameter("age", "7");
		Response resp = helper.get();
		assertEquals(ResCode.SUCCESS, resp.getCode());
		Echo echo = resp.getBody(Echo.class);
		assertEquals("GET", echo.method);
		assertEquals("/hello", echo.path);
		assertEquals("张三", echo.params.get("name"));
		assertEquals("7", echo.params.get("age"));
		// Expects a yyyy-MM-dd HH:mm:ss layout, for example 1994-11-06 08:49:37.
		String dateTime = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
		assertTrue(resp.getDateTime(), resp.getDateTime().matches(dateTime));
		// A date in the older asctime form, with two spaces before a one-digit day, must still
		// give the same layout.
		resp.setDate("Sun Nov  6 08:49:37 1994");
		assertTrue(resp.getDateTime(), resp.getDateTime().matches(dateTime));
		
		// Setting an existing name again must replace its value, because the second request has to
		// echo 8 rather than 7.
		helper.setParameter("age", "8");
		assertEquals("8", helper.get().getBody(Echo.class).params.get("age"));
	}
	
	@Test
	public void helperPost() {
		HttpHelper helper = new HttpHelper(base+"/form");
		helper.setParameter("a", "1");
		// The space checks that the value survives encoding by the client and decoding by the
		// server.
		helper.setParameter("b", "x y");
		Echo echo = helper.post().getBody(Echo.class);
		assertEquals("POST", echo.method);
		assertEquals("1", echo.params.get("a"));
		assertEquals("x y", echo.params.get("b"));
	}
	
	@Test
	public void apiClientSignsGetAndPost() {
		// Both methods are expected to carry the same token, so the signature must not depend on
		// the method.
		for(String method : new String[]{"get", "post"}){
			ApiClient client = new ApiClient(base, "user/info", "1001", "secret");
			client.setParameter("uid", "42");
			client.setParameter("type", "full");
			client.setParameter("cache", "no");
			Echo echo = client.send(method).getBody(Echo.class);
			assertEquals(method.toUpperCase(), echo.method);
			assertEquals("/user/info", echo.path);
			assertEquals(method, TOKEN, echo.params.get("token"));
			assertEquals("42", echo.params.get("uid"));
		}
	}
	
	@Test
	public void executeReturnsRawReply() {
		// execute returns the raw reply text instead of a Response, so the test parses it here.
		JSONObject json = JSONObject.parseObject(new HttpHelper(base+"/raw").execute("get"));
		assertEquals(ResCode.SUCCESS, json.getString("code"));
		assertEquals("/raw", json.getJSONObject("body").getString("path"));
	}
	
	@Test
	public void sendFailures() throws Exception {
		// A non-HTTP scheme must give HTTP_ERROR, and execute reports it as a -1 message string.
		HttpHelper helper = new HttpHelper("ftp://127.0.0.1/");
		assertEquals(ResCode.HTTP_ERROR, helper.get().getCode());
		assertEquals("-1:请求URL地址无效", helper.execute("get"));
		
		// The OS accepts the connection but nothing ever reads or replies, so only the 300 ms read
		// timeout can end the call.
		try (ServerSocket silent = new ServerSocket(0)) {
			helper = new HttpHelper("http://127.0.0.1:"+silent.getLocalPort());
			helper.setSoTimeout(300);
			assertEquals(ResCode.TIME_OUT, helper.get().getCode());
		}
		
		//a listener that never accepts: once its backlog is full, a connect times out
		try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); Socket a = new Socket(); Socket b = new Socket()) {
			a.connect(full.getLocalSocketAddress());
			b.connect(full.getLocalSocketAddress());
			helper = new HttpHelper("http://127.0.0.1:"+full.getLocalPort());
			// The connection is never accepted, so here the connect timeout fires rather than the
			// read timeout.
			helper.setConnTimeout(300);
			assertEquals(ResCode.TIME_OUT, helper.get().getCode());
			assertEquals("-1:连接超时", helper.execute("get"));
		}
		
		// The port is released on leaving the block, so nothing listens there and the connection
		// is refused, which must give FAIL, not TIME_OUT.
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		assertEquals(ResCode.FAIL, new HttpHelper("http://127.0.0.1:"+port).get().getCode());
	}
	
	@Test
	public void responseBodies() {
		// A body that is a JSON array is mapped element by element, so two objects give two Echo
		// entries.
		Response resp = new Response(JSONObject.parseObject("{\"code\":\"0\",\"body\":[{\"path\":\"/a\"},{\"path\":\"/b\"}]}"));
		List<Echo> list = resp.getListBody(Echo.class);
		assertEquals(2, list.size());
		assertEquals("/b", list.get(1).path);
		resp = new Response(JSONObject.parseObject("{\"code\":\"0\",\"body\":[\"a\",2,true]}"));
		// getArrayBody keeps the mixed element types, and Arrays.toString shows them as a, 2 and
		// true.
		assertEquals("[a, 2, true]", Arrays.toString(resp.getArrayBody()));
	}
	
	@Test
	public void responseCodesAndMessages() {
		// With an empty msg, getMsg must fall back to the description of the code, here -3 checked
		// against TIME_OUT.
		Response resp = new Response(JSONObject.parseObject("{\"code\":\"-3\",\"msg\":\"\"}"));
		assertEquals(ResCode.getDesc(ResCode.TIME_OUT), resp.getMsg());
		// A reply with no code gives NO_RESPONSE and its fixed message.
		resp = new Response(new JSONObject());
		assertEquals(ResCode.NO_RESPONSE, resp.getCode());
		assertEquals("无返回内容", resp.getMsg());
	}

}
