/*
 * Sends HTTP or HTTPS requests through Commons HttpClient 3 and returns the response as a string.
 * Each method builds a fresh client and registers a socket factory for the "https" scheme on port
 * 443. It then fills a POST or GET method from a parameter map, or from a raw body plus headers,
 * executes it, and releases the connection in finally. A 200 reply yields the body text, and any
 * other status yields a small JSON object holding the status line. The POST variants turn caught
 * exceptions into fixed error strings, while the GET variant only logs them.
 */
package org.apache.cordova.httpctrl;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpsClientUtils {
	private static final String TAG = "HttpsClientUtils";
	
	/**
	 * Form-style POST: each map entry becomes one name/value pair through toString. A null key or
	 * value throws NullPointerException, which none of the catch blocks handle, so it reaches the
	 * caller after finally releases the connection.
	 */
	public static String HttpPost(String path,Map paramMap)
	{
		String resCode="";
		StringBuffer buffer = new StringBuffer();
		String charset="UTF-8";
		 		
		if (charset == null || "".equals(charset)){
		  charset="UTF-8";	
		}
		
		buffer=new StringBuffer();  
		
		PostMethod postMethod = null; 
		 
		try {			
			HttpClient client = new HttpClient();
			
			// Protocol.registerProtocol writes to a static, process-wide registry, so every call
			// replaces the "https" handler used by all HttpClient instances in the JVM, not only
			// this one.
			Protocol myhttps = new Protocol("https",new MySSLProtocolSocketFactory(), 443);
			Protocol.registerProtocol("https",myhttps);
						
			postMethod = new PostMethod(path);
			
			if(paramMap!=null){
				 // The array is sized from the map, and i fills it in key-set order, so the order
				 // of the pairs follows the map's iteration order.
				 NameValuePair[] result=new NameValuePair[paramMap.size()];
					
					Set set = paramMap.keySet();					
					Iterator iter = set.iterator();
					int i=0;
					while (iter.hasNext()) {
			            Object key = iter.next();
			            Object val = paramMap.get(key);
			            result[i]=new NameValuePair(key.toString(),val.toString());
			            i++;
					}
									
					// Pairs given to setRequestBody are sent as a form-urlencoded body.
					postMethod.setRequestBody(result);	
			}
			
			
			postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, charset);
		
			
			// 设置请求超时时间
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5*1000);// 设组连接超时时间5秒钟
			// 设置读取超时时间
			client.getHttpConnectionManager().getParams().setSoTimeout(30*1000);// 设置读取数据超时时间，30秒钟
			int statusCode = client.executeMethod(postMethod);
			// For example, a 500 reply returns {"status_error":"HTTP/1.1 500 Internal Server
			// Error"} instead of the body, so callers must inspect the content to tell a failure
			// from a success.
			if (statusCode != HttpStatus.SC_OK) {
				System.err.println("Method failed: " + postMethod.getStatusLine());
				JSONObject tmpObj = new JSONObject();
				tmpObj.put("status_error", postMethod.getStatusLine());
				buffer = new StringBuffer(tmpObj.toString());
			} else {
				//Read the response body.   
				postMethod.getResponseBodyAsStream(); 
				buffer=new StringBuffer(""+postMethod.getResponseBodyAsString());
			}
			 
		}catch(HttpException e)
		{  
			LOG.e(TAG,e.getMessage());
			resCode="{resCode:404,msg:服务器繁忙，请稍后重试}";  
		}
		catch(IOException e)
		{      
			LOG.e(TAG,e.getMessage());  
			// An IOException, which includes connect and read timeouts, is the only case reported
			// as a network-connection failure; the other two catches share the "server busy, retry
			// later" text.
			resCode="{resCode:404,msg:网络请求失败，请检查您的网络连接}";    
		}
		catch(JSONException e)
		{
			LOG.e(TAG,e.getMessage());
			resCode="{resCode:404,msg:服务器繁忙，请稍后重试}";	
		}
		finally
		{
		   if(postMethod!=null)
			 postMethod.releaseConnection();
		}
		
		// A non-empty resCode means an exception was caught, and it wins over whatever the buffer
		// holds.
		if(!resCode.equals(""))
		  return resCode;
		
		return buffer.toString();
	}
	
	
	 /**
	  * Raw-body POST: prms is sent unchanged as the entity. Unlike the map variant, all three
	  * caught exception types map to the same "server busy" message.
	  */
	 public static String HttpPost(String path, String prms, Map<String, String> headers) {
	        String resCode = "";
	        StringBuffer buffer = new StringBuffer();
	        String charset = "UTF-8";

	        if (charset != null && "".equals(charset)) {
	            charset = "UTF-8";
	        }

	        buffer = new StringBuffer();

	        PostMethod postMethod = null;
	        try {
	            HttpClient client = new HttpClient();

	            Protocol myhttps = new Protocol("https", new MySSLProtocolSocketFactory(), 443);
	            Protocol.registerProtocol("https", myhttps);

	            postMethod = new PostMethod(path);

	            postMethod.setRequestEntity(new StringRequestEntity(prms));

	            /**
	             * 设置头部
	             */
	            if (headers != null) {
	                // A null headers map is allowed and adds no headers. Each entry is added with
	                // addRequestHeader rather than set.
	                for (Map.Entry<String, String> item : headers.entrySet()) {
	                    postMethod.addRequestHeader(item.getKey(), item.getValue());
	                }
	            }

	            // 设置请求超时时间
	            client.getHttpConnectionManager().getParams().setConnectionTimeout(5 * 1000);// 设组连接超时时间5秒钟
	            // 设置读取超时时间
	            client.getHttpConnectionManager().getParams().setSoTimeout(30 * 1000);// 设置读取数据超时时间，30秒钟
	            int statusCode = client.executeMethod(postMethod);
	            if (statusCode != HttpStatus.SC_OK) {
	                System.err.println("Method failed: " + postMethod.getStatusLine());
	                JSONObject tmpObj = new JSONObject();
	                tmpObj.put("status_error", postMethod.getStatusLine());
	                buffer = new StringBuffer(tmpObj.toString());
	            } else {
	                //Read the response body.
	                postMethod.getResponseBodyAsStream();
	                buffer = new StringBuffer("" + postMethod.getResponseBodyAsString());
	            }

	        } catch (HttpException e) {
	            LOG.e(TAG, e.getMessage());
	            resCode = "{resCode:404,msg:服务器繁忙，请稍后重试}";
	        } catch (IOException e) {
	            LOG.e(TAG, e.getMessage());
	            resCode = "{resCode:404,msg:服务器繁忙，请稍后重试}";
	        } catch (JSONException e) {
	            LOG.e(TAG, e.getMessage());
	            resCode = "{resCode:404,msg:服务器繁忙，请稍后重试}";
	        } finally {
	            if (postMethod != null) {
	                postMethod.releaseConnection();
	            }
	        }

	        if (!resCode.equals("")) {
	            return resCode;
	        }

	        return buffer.toString();
	    }

	/**
	 * Map entries become the query string through setQueryString, which replaces any query already
	 * present in path. The same toString rule on keys and values applies.
	 */
	public static String HttpGET(String path,Map paramMap)
	{
		StringBuffer buffer = new StringBuffer();
		String charset="UTF-8";
		 		
		if (charset == null || "".equals(charset)){
		  charset="UTF-8";	
		}
		
		buffer=new StringBuffer();    
		// The client and method are built outside the try, so a failure here, such as a malformed
		// path, reaches the caller instead of being logged.
		HttpClient client = new HttpClient();
		
		Protocol myhttps = new Protocol("https",new MySSLProtocolSocketFactory(),443);
		Protocol.registerProtocol("https",myhttps);
					
		HttpMethod method = new GetMethod(path);
		
		if(paramMap!=null){
			 NameValuePair[] result=new NameValuePair[paramMap.size()];
				
				Set set = paramMap.keySet();					
				Iterator iter = set.iterator();
				int i=0;
				while (iter.hasNext()) {
		            Object key = iter.next();
		            Object val = paramMap.get(key);
		            result[i]=new NameValuePair(key.toString(),val.toString());
		            i++;
				}
								
				method.setQueryString(result);
								
		}		
		method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, charset);
		// 设置请求超时时间
		client.getHttpConnectionManager().getParams().setConnectionTimeout(5*1000);// 设组连接超时时间5秒钟
		// 设置读取超时时间
		client.getHttpConnectionManager().getParams().setSoTimeout(30*1000);// 设置读取数据超时时间，30秒钟		
		try {
			int statusCode = client.executeMethod(method);
			if (statusCode != HttpStatus.SC_OK) {      
				System.err.println("Method failed: " + method.getStatusLine());
				JSONObject tmpObj = new JSONObject();
				tmpObj.put("status_error", method.getStatusLine());
				buffer = new StringBuffer(tmpObj.toString());
			} else {
				method.getResponseBodyAsStream();
				//Read the response body.    			
				buffer=new StringBuffer(""+method.getResponseBodyAsString());   			
			}

		} catch (HttpException e) {
			// Exceptions here are only logged. The buffer is still empty, so the method returns
			// "", the same result as a 200 reply with an empty body.
			LOG.e(TAG,e.getMessage());
		} catch (IOException e) {
			LOG.e(TAG,e.getMessage());
		} catch (JSONException e)
		{
			LOG.e(TAG,e.getMessage());
		}
		finally {
		  // The method is never null at this point, because it is created before the try.
		  method.releaseConnection();
		  }
		return buffer.toString();
	}
}
