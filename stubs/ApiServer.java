/*
 * Stand-in for the remote JSON API that the library calls (none can be had here).
 * Every path and method answers 200 {"code":"0","msg":"ok","body":{"method":…,"path":…,"params":{…}}},
 * params being the query's and, for a POST, the form body's decoded parameters: the request comes back.
 */
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class ApiServer {
	
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			JSONObject params = new JSONObject(true);
			addParams(params, exchange.getRequestURI().getRawQuery());
			if("POST".equals(exchange.getRequestMethod()))
				addParams(params, new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine());
			JSONObject body = new JSONObject(true);
			body.put("method", exchange.getRequestMethod());
			body.put("path", exchange.getRequestURI().getPath());
			body.put("params", params);
			JSONObject json = new JSONObject(true);
			json.put("code", "0");
			json.put("msg", "ok");
			json.put("body", body);
			byte[] bytes = json.toJSONString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}
	
	private static void addParams(JSONObject params, String query) throws IOException {
		if(query==null || query.isEmpty())
			return;
		for(String pair : query.split("&")){
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length>1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}
	
	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length>0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("ApiServer listening on http://127.0.0.1:"+server.getAddress().getPort());
	}

}
