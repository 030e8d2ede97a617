/*
 * Wraps either a JSON reply or a locally made status into a code, a message and a body read on
 * demand. The JSON constructor takes "code" and "msg" from the top-level object, and the body
 * getters convert its "body" entry into a list, an object of a given class or a string array.
 * getCode and getMsg fall back to ResCode values when fields are missing, and setDate reformats an
 * HTTP Date header.
 */
package com.quasavel.api.util.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @description 返回数据处理对象
 */
public class Response implements Serializable{
	
	private String code;
	private String msg;
	
	private Serializable beanBody = null;
	private Map<String, Object> mapBody = null;
	private List<?> listBody = null;
	private String[] arrayBody = null;
	
	private JSONObject json = null;
	private String date;

	public Response(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}
	
	public Response(String code) {
		this.code = code;
	}
	

    /**
     * 如果json是null 或json为空时都设置返回码为： -5 无返回内容
     * @param json
     */
	public Response(JSONObject json) {
		// For null or {} json stays null, so later body getters hit an exception they catch and
		// return null or an empty array.
		if(json==null || json.isEmpty()){
			this.code = ResCode.NO_RESPONSE;
			return;
		}
		this.json = json;
		this.code = getString(json, "code");
		this.msg  = getString(json, "msg");
	}
	public String getDateTime(){
		return date;
	}
	/**
	 * Parses the HTTP date pattern with English names and stores it as "yyyy-MM-dd HH:mm:ss" in
	 * the JVM's default time zone; on a parse failure the current time is stored, and null or
	 * empty input leaves date unchanged.
	 */
	public void setDate(String date) {
		if(date==null || date.equals(""))
			return;
		
		SimpleDateFormat sformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		SimpleDateFormat cnFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		
		try{
			this.date = cnFormat.format(sformat.parse(date));
		}catch(Exception e){
			System.err.println("Parse date error:"+e.toString());
			Calendar c = Calendar.getInstance(Locale.CHINESE);
			try{
				this.date=cnFormat.format(c.getTime());
			}catch(Exception ex){
				System.err.println("Get date error:"+e.toString());
			}
		}
	}

	public JSONObject getResponse() {
		return json;
	}

	/**
	 * A reply without "code" gets UNKNOWN_CODE, which is also stored in the field.
	 */
	public String getCode() {
		if(this.code==null)
			this.code=ResCode.UNKNOWN_CODE;
		return code;
	}

	public String getMsg() {
		// The literal text "null" counts as missing; getDesc then supplies the text for code, or
		// the unknown-status text when code is null.
		if(this.msg == null || msg.equals("") || msg.equalsIgnoreCase("null")){
			return ResCode.getDesc(code);
		}
		return msg;
	}
	
	/**
	 * Returns null when "body" is missing, not an array, or cannot be converted to clazz.
	 */
	public <T> List<T> getListBody(Class<T> clazz){
		try {
			return JSONArray.parseArray(json.getJSONArray("body").toString(),clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null on any conversion failure, including a missing json.
	 */
	public <T> T getBody(Class<T> clazz){
		try {
			return JSONObject.toJavaObject(json.getJSONObject("body"), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Parsed once and cached; a missing or bad "body" gives an empty array, so the result is never
	 * null.
	 */
	public String[] getArrayBody(){
		if(arrayBody==null){
			try {
				arrayBody = parseJSONArrayToStringArray(json.getJSONArray("body"));
				if(arrayBody==null)
					arrayBody = new String[0];
			} catch (Exception e) {
				e.printStackTrace();
				arrayBody = new String[0];
			} 
		}
		return arrayBody;
	}
	

	///普通数组格式时解析
	private String[] parseJSONArrayToStringArray(JSONArray jsonArr) throws JSONException {
		int size = jsonArr.size();
		String[]  result = new String[size];
		for (int i = 0; i < size; i++) {
			result[i] = jsonArr.getString(i); ///如果值是非字符串时，JSONArray会做自动转换，最终转成String:Integer,Long:Double:Boolean:JSONObject:JSONArray
		}
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder(128)
				.append("[").append("code=").append(code)
				.append(", msg=").append(getMsg())
				.append(", body=").append(mapBody != null?mapBody:beanBody!=null?beanBody:listBody!=null?listBody:arrayBody!=null?Arrays.toString(arrayBody):"")
				.append("]")
				.toString();
	}

	/**
	 * Any exception during lookup gives null; its stack trace is printed unless the message reads
	 * like a missing-key message.
	 */
	public static String getString(JSONObject json,String key){
        try {
        	return json.getString(key);
        } catch (Exception e) {
        	String msg = e.getMessage();
        	if(!(msg.contains("No value for") || msg.contains("\"] not found")))
        		e.printStackTrace();
        }
        return null;
	}
}
