/*
 * Builds signed requests for a command endpoint by adding cmd as a path segment after the base URL
 * and attaching a token parameter derived from the other parameters. getURL (for GET) and
 * getPostMethod (for POST) both read the inherited paraMap, send every entry, and collect all
 * entries except "token" and "cache" into a list that getToken signs. getToken sorts that list,
 * puts cmd in front, encrypts the text with tokenKey through AesUtils, hashes it with SHA1 and
 * prefixes chid. BaseHttp.send and execute call these two methods, and getURL caches its result
 * until setParameter clears it.
 */
package com.quasavel.api.util.http;

import com.utils.security.SHA1;
import com.utils.security.aes.AesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApiClient extends BaseHttp{
	
	private static Log log = LogFactory.getLog(ApiClient.class);
	private String cmd;
	private String tokenKey;
	private String chid;
	
	
	public ApiClient(String baseUrl,String cmd,String chid,String tokenKey) {
		this.baseUrl = baseUrl;
		this.cmd = cmd;
		this.chid = chid;
		this.tokenKey = tokenKey;
	}
	
	@Override
	public String getURL() {
		// A cached URL is reused; setParameter nulls getUrl, so adding a parameter forces a
		// rebuild that also recomputes the token.
		if(getUrl !=null)
			return getUrl;
		
		StringBuffer url = new StringBuffer(baseUrl.trim()+"/"+cmd);
		boolean hasQuery = baseUrl.contains("?");
		
		Set<String> keys = paraMap.keySet();
		Iterator<String> paraIt = keys.iterator();
		ArrayList<String> paramList = new ArrayList<String>();
		while(paraIt.hasNext()){
			String key = paraIt.next();
			String value = paraMap.get(key);
			// "token" and "cache" still go into the URL but are kept out of the signed list, e.g.
			// {a=1, cache=0} gives paramList ["a=1"].
			if(!"token".equals(key) && !"cache".equals(key))
				paramList.add(key+"="+value);
			if(hasQuery)
				url.append("&");
			else{
				url.append("?");
				hasQuery = true;
			}
			url.append(key).append("=").append(String.valueOf(value));
		}
		
		// hasQuery is true if baseUrl had '?' or at least one parameter was appended, so the token
		// is joined with '&'; otherwise it opens the query with '?'.
		if(hasQuery)
			url.append("&");
		else
			url.append("?");
		
		url.append("token").append("=").append(getToken(chid,tokenKey,cmd,paramList));
		
		if(log.isDebugEnabled())
			log.debug(">>>>>>>>>Get: "+url+"\n<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		
		return getUrl=url.toString();
	}
	
	@Override
	public HttpMethod getPostMethod() {
		StringBuffer url = new StringBuffer(baseUrl+"/"+cmd);
		if(log.isDebugEnabled())
			log.debug(">>>>>>>>>Post: "+url);
		PostMethod method = new PostMethod(url.toString());
		if(requestEntity!=null)
			method.setRequestEntity(requestEntity);
		
		Set<String> keys = paraMap.keySet();
		Iterator<String> paraIt = keys.iterator();
		ArrayList<String> paramList = new ArrayList<String>();
		while(paraIt.hasNext()){
			String key = paraIt.next();
			Object value = paraMap.get(key);
			if(log.isDebugEnabled()){
				log.debug("> Parameter: "+key+"="+value);
			}
			// Same exclusion as getURL, so GET and POST compute the same token for the same
			// parameters.
			if(!"token".equals(key) && !"cache".equals(key))
				paramList.add(key+"="+value);
			NameValuePair param = new NameValuePair(key, String.valueOf(value));
			method.addParameter(param);
		}
		String token = getToken(chid,tokenKey,cmd,paramList);
		method.addParameter(new NameValuePair("token",token));
		
		if(log.isDebugEnabled()){
		    log.debug("> Parameter: "+"token"+"="+token);
		    log.debug("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}
		return method;
	}
	
	/**
	 * Sorting by whole "key=value" strings makes the token independent of HashMap iteration order:
	 * cmd "q" with ["b=2","a=1"] signs "q&a=1&b=2". With a null or empty list only cmd is signed.
	 */
	private String getToken(String chid,String tokenKey,String cmd,ArrayList<String> paramList){
		//排序
		StringBuilder content = new StringBuilder(cmd);
		if(paramList!=null && !paramList.isEmpty()){
			try {
				Collections.sort(paramList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for(String param : paramList){
				content.append("&").append(param);
			}
		}
		String res = SHA1.encode(AesUtils.encrypt(tokenKey, content.toString()));
		return chid+res;
	}
	
	

}
