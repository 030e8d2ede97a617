/*
 * Sends parameters to the given URL as-is, with no path suffix and no token. getURL appends every
 * paraMap entry to the query string and caches the result in getUrl; getPostMethod posts the URL
 * with the entries as form parameters, plus the request entity if one was set.
 */
package com.quasavel.api.util.http;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpHelper extends BaseHttp{
	
	private static Log log = LogFactory.getLog(HttpHelper.class);

	public HttpHelper(String uri) {
		this.baseUrl = uri;
	}
	
	@Override
	public String getURL() {
		if(getUrl !=null)
			return getUrl;
		
		StringBuffer url = new StringBuffer(baseUrl.trim());
		boolean hasQuery = baseUrl.contains("?");
		
		Set<String> keys = paraMap.keySet();
		Iterator<String> paraIt = keys.iterator();
		
		while(paraIt.hasNext()){
			String key = paraIt.next();
			String value = paraMap.get(key);
			if(hasQuery)
				url.append("&");
			else{
				url.append("?");
				hasQuery = true;
			}
			url.append(key).append("=").append(String.valueOf(value));
		}
		
		if(log.isDebugEnabled())
			log.debug(">>>>>>>>>Get: "+url+"\n<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		
		return getUrl=url.toString();
	}
	
	@Override
	public HttpMethod getPostMethod() {
		StringBuffer url = new StringBuffer(baseUrl);
		if(log.isDebugEnabled())
			log.debug(">>>>>>>>>Post: "+url);
		PostMethod method = new PostMethod(url.toString());
		if(requestEntity!=null)
			method.setRequestEntity(requestEntity);
		
		Set<String> keys = paraMap.keySet();
		Iterator<String> paraIt = keys.iterator();
		
		while(paraIt.hasNext()){
			String key = paraIt.next();
			Object value = paraMap.get(key);
			if(log.isDebugEnabled()){
				log.debug("> Parameter: "+key+"="+value);
			}
			// String.valueOf turns a null value into the text "null".
			NameValuePair param = new NameValuePair(key, String.valueOf(value));
			method.addParameter(param);
		}
		
		if(log.isDebugEnabled()){
		    log.debug("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}
		return method;
	}

}
