/*
 * Sends two requests to the server whose base URL is the first argument and prints each reply's
 * code, message, time and body: a GET to /hello with a UTF-8 encoded name, then a POST through
 * ApiClient to user/info.
 */
import com.quasavel.api.util.http.ApiClient;
import com.quasavel.api.util.http.HttpHelper;
import com.quasavel.api.util.http.Response;

/**
 * 示例: java Example http://127.0.0.1:8080
 */
public class Example {
	
	public static void main(String[] args) {
		// args[0] is required, so running with no argument throws ArrayIndexOutOfBoundsException.
		HttpHelper helper = new HttpHelper(args[0]+"/hello");
		helper.setParameter("name", "张三", "utf-8");
		print(helper.get());
		
		ApiClient client = new ApiClient(args[0], "user/info", "1001", "secret");
		client.setParameter("uid", "42");
		client.setParameter("type", "full");
		print(client.post());
	}
	
	private static void print(Response resp) {
		System.out.println(resp.getCode()+" "+resp.getMsg()+" "+resp.getDateTime()+" "+resp.getResponse());
	}

}
