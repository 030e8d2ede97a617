/*
 * Defines the string return codes used by BaseHttp and Response and maps each to a Chinese
 * description. getDesc gives the unknown-status text for any code not in the map, including null.
 */
package com.quasavel.api.util.http;

import java.util.HashMap;

/**
 * @description 常用返回码定义
 *
 */
public class ResCode {
	/**
	 * "0" is success and every error code is negative; FAIL's "-1" is also the prefix of
	 * BaseHttp.execute's error strings.
	 */
	public final static String SUCCESS        = "0";
	public final static String FAIL           = "-1";
	public final static String UNKNOWN_ERROR  = "-2";
	public final static String TIME_OUT       = "-3";
	public final static String HTTP_ERROR     = "-4";
	public final static String NO_RESPONSE    = "-5";
	public final static String UNKNOWN_CODE   = "-6";
	public final static String PARSE_ERROR    = "-7";
	
	/**
	 * Filled once by the static block below and only read afterwards.
	 */
	private static HashMap<String,String> statusInfoMap = new HashMap<String,String>();
	
	static{
		statusInfoMap.put(SUCCESS,        "成功");
		statusInfoMap.put(UNKNOWN_ERROR,  "未知错误");
		statusInfoMap.put(FAIL,           "失败");
		statusInfoMap.put(TIME_OUT,       "连接超时");
		statusInfoMap.put(HTTP_ERROR,     "网络连接失败");
		statusInfoMap.put(NO_RESPONSE,    "无返回内容");
		statusInfoMap.put(UNKNOWN_CODE,   "未知状态");
		statusInfoMap.put(PARSE_ERROR,    "解析内容失败");
	}
	
	public static String getDesc(String code){
		String s = statusInfoMap.get(code);
		if(s==null)
			return "未知状态";
		return s;
	}

}
