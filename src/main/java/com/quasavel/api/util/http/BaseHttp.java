/*
 * Base for HTTP clients on Commons HttpClient 3 that holds the base URL, parameters, an optional
 * POST entity, timeouts and a request charset. Subclasses supply getURL for GET and getPostMethod
 * for POST, and send and execute pick one of them by the method string. Each call builds its own
 * client and connection manager, runs the request, reads the body only on status 200 using the
 * charset from the response's Content-Type, and releases the method and shuts the manager down in
 * finally. send turns the body into a JSON-backed Response with ResCode codes; execute returns the
 * raw text or a string starting with "-1:".
 */
package com.quasavel.api.util.http;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseHttp {
	
	private static Log log = LogFactory.getLog(BaseHttp.class);
    
    protected String baseUrl;
	/**
	 * Cache of the built GET URL; every setParameter call sets it back to null.
	 */
	protected String getUrl;
	/**
	 * HashMap gives no fixed order, so the order of parameters in the query string or form may
	 * vary between runs.
	 */
	protected HashMap<String,String> paraMap = new HashMap<String,String>();
	protected RequestEntity requestEntity; //用于post参数
	/**
	 * Both timeouts are in milliseconds and are applied to the new connection manager on each send
	 * or execute call.
	 */
	protected int connTimeout = 60000;//60s
	protected int soTimeout   = 60000;//60s
	/**
	 * Only set as the client's HTTP_CONTENT_CHARSET; response decoding uses the Content-Type
	 * charset instead.
	 */
	protected String charset = "utf-8";
	
	/**
	 * 设置连接超时时间 (单位毫秒)
	 * @param connTimeout
	 */
	public void setConnTimeout(int connTimeout) {
		this.connTimeout = connTimeout;
	}
	
	/**
	 * 设置请求超时时间 (单位毫秒)
	 * @param soTimeout
	 */
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}
	
	public void setParameter(String key,String value){
		setParameter(key, value, null);
	}
	
	/**
	 * With a non-null encoding the value is URL-encoded before storing; if the encoding is
	 * unsupported the stack trace is printed and the raw value is stored. A repeated key
	 * overwrites the old value, and clearing getUrl makes the next getURL rebuild.
	 */
	public void setParameter(String key,String value,String encoding){
    	if(encoding!=null)
			try {
				value = URLEncoder.encode(value,encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		this.paraMap.put(key,value);
		this.getUrl = null;
    }
	
	/**
	 *  主要用于设置post数据
	 * @param requestEntity
	 */
	public void setRequestEntity(RequestEntity requestEntity) {
		this.requestEntity = requestEntity;
	}
	
	
	/**
	 * 获取请求返回内容的编码 charset
	 * @param contentheader
	 * @return
	 */
    protected String getContentCharSet(final Header contentheader) {
        String charset = null;
        if (contentheader != null) {
            HeaderElement[] values = contentheader.getElements();
            if (values.length == 1) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }
	
	public Response get(){
		return send("get");
	}
	
	public Response post(){
		return send("post");
	}
	
	public abstract String getURL();
	public abstract HttpMethod getPostMethod();
	
	/**
	 * baseUrl must start with "http" or HTTP_ERROR is returned without any request. Only "get"
	 * (any case) chooses GET; any other string builds the POST method.
	 */
	public Response send(String method){
		
        if(baseUrl!=null && baseUrl.startsWith("http")){
        	
        	HttpMethod httpMethod = null;
    		HttpClient client = null;
    		try {
    			// A fresh manager per call, shut down in finally, means no connection is reused
    			// between calls.
    			client = new HttpClient(new MultiThreadedHttpConnectionManager());
    			client.getHttpConnectionManager().getParams().setConnectionTimeout(connTimeout);
    			client.getHttpConnectionManager().getParams().setSoTimeout(soTimeout);
    			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,charset);
    			
	    		if("get".equalsIgnoreCase(method))
	    			httpMethod=new GetMethod(getURL());
	    		else{
		    		httpMethod = getPostMethod();
	    		}
	    		
	    		int httpCode = client.executeMethod(httpMethod);
	    		log.info("HttpStatus:"+httpCode);
				if(httpCode== HttpStatus.SC_OK){
				    String charset = getContentCharSet(httpMethod.getResponseHeader("Content-Type"));
				    BufferedReader in = null;
				    
				    // A null or empty charset means the reader uses the platform default encoding.
				    if (charset == null || charset.equals("")) {
				        in = new BufferedReader(new InputStreamReader(httpMethod.getResponseBodyAsStream()));
				    } else {
				        in = new BufferedReader(new InputStreamReader(httpMethod.getResponseBodyAsStream(),charset));
				    }
				    String inputLine=null;
					StringBuffer res = new StringBuffer();
				    // readLine drops line breaks, so each line is re-terminated with "\n" and the
				    // body always ends with a newline.
				    while ((inputLine = in.readLine()) != null) {
						res.append(inputLine).append("\n");
					}
				    in.close();
				    if(log.isDebugEnabled()){
						log.debug("Respone:"+res);
					}
				    
				    // A parse error on a non-JSON body is caught by the general handler below and
				    // yields FAIL; a null or empty object makes Response use NO_RESPONSE.
				    JSONObject json = JSONObject.parseObject(res.toString());
					Response resp = new Response(json);
					///获取返回时间
					Header date = httpMethod.getResponseHeader("Date");
		    		if(date!=null){
		    			resp.setDate(date.getValue());
		    		}
			    	return resp;
				}
				
	    	}catch (SocketTimeoutException | ConnectTimeoutException se) {
				return new Response(ResCode.TIME_OUT,"连接超时");
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The method's connection is released before the manager is shut down.
				if(httpMethod!=null){
					try {
						httpMethod.releaseConnection();
					} catch (Exception e) {
						e.printStackTrace();
						log.error("--> Release HTTP connection exception:"+e.getMessage(),e);
					}
				}
	    		if(client!=null){
	    			try {
	    				((MultiThreadedHttpConnectionManager)client.getHttpConnectionManager()).shutdown();
					} catch (Exception e) {
						log.error("--> Close HTTP connection exception:"+e.getMessage(),e);
					}
					client = null;
	    		}
			}
			// Reached after a non-200 status or an exception other than a timeout.
			return new Response(ResCode.FAIL);
    	}else{
    		return new Response(ResCode.HTTP_ERROR,"请求URL地址无效");
    	}
		
	}
	
	/**
	 * Same request flow as send, but returns the body text as-is; every failure is a string
	 * beginning with "-1:", the ResCode.FAIL value, followed by a reason.
	 */
	public String execute(String method){
		
        if(baseUrl!=null && baseUrl.startsWith("http")){
        	
        	HttpMethod httpMethod = null;
    		HttpClient client = null;
    		try {
    			client = new HttpClient(new MultiThreadedHttpConnectionManager());
    			client.getHttpConnectionManager().getParams().setConnectionTimeout(connTimeout);
    			client.getHttpConnectionManager().getParams().setSoTimeout(soTimeout);
    			client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,charset);
    			
	    		if("get".equalsIgnoreCase(method))
	    			httpMethod=new GetMethod(getURL());
	    		else{
		    		httpMethod = getPostMethod();
	    		}
	    		
	    		int httpCode = client.executeMethod(httpMethod);
	    		log.info("HttpStatus:"+httpCode);
				if(httpCode== HttpStatus.SC_OK){
				    String charset = getContentCharSet(httpMethod.getResponseHeader("Content-Type"));
				    BufferedReader in = null;
				    
				    if (charset == null || charset.equals("")) {
				        in = new BufferedReader(new InputStreamReader(httpMethod.getResponseBodyAsStream()));
				    } else {
				        in = new BufferedReader(new InputStreamReader(httpMethod.getResponseBodyAsStream(),charset));
				    }
				    String inputLine=null;
					StringBuffer res = new StringBuffer();
				    while ((inputLine = in.readLine()) != null) {
						res.append(inputLine).append("\n");
					}
				    in.close();
				    
				    
				    if(log.isDebugEnabled()){
						log.debug("Respone:"+res);
					}
				    return res.toString();
				}
				// Non-200 status returns here; finally still releases the connection.
				return "-1:发送请求失败";
	    	}catch (SocketTimeoutException | ConnectTimeoutException se) {
				return "-1:连接超时";
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(httpMethod!=null){
					try {
						httpMethod.releaseConnection();
					} catch (Exception e) {
						e.printStackTrace();
						log.error("--> Release HTTP connection exception:"+e.getMessage(),e);
					}
				}
	    		if(client!=null){
	    			try {
	    				((MultiThreadedHttpConnectionManager)client.getHttpConnectionManager()).shutdown();
					} catch (Exception e) {
						log.error("--> Close HTTP connection exception:"+e.getMessage(),e);
					}
					client = null;
	    		}
			}
			// Reached only when an exception other than a timeout was caught.
			return "-1:发送请求失败";
    	}else{
    		return "-1:请求URL地址无效";
    	}
		
	}

	
	/**
	 * Affects only the request content charset set in send and execute.
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

}
