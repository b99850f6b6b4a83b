/*
 * Holds the configuration for one request type, parsed from a fixed-position token array, and
 * builds the URL the request goes to. configFromTokens fills in a trait and validates it,
 * returning null for any rejected input. getFullUrl either joins protocol, domain and path, or,
 * when a service name is configured, builds a signed open-API URL from the caller's parameter map
 * and adds entries to that map.
 */
package cn.com.ixrarex.data;

import android.content.Context;

import cn.com.ixrarex.bailianmobile.model.AppContext;

import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.cordova.LOG;
import org.apache.cordova.utils.MD5Utils;

public class BLRequestTrait {
	private static final String TAG = "BLRequestTrait";
	
	private String requestId;
	private String protocol;	// http/https
	private String domain;
	private String url;
	private String method;		// GET/POST/DELETE/PUT
	private boolean cache;
	private long expire;
	private String storage;		// memory/disk
	private String response;
	private boolean background;
	private int retry;
	private int connectionTimeout;
	private String service_name = null;
	
	/**
	 *  
	 * 请求trait的格式，请不要轻易跟改
	 */
	public static BLRequestTrait configFromTokens(String[] tokens) {
		// Needs at least 12 tokens: 0 id, 1 protocol, 2 domain, 3 path, 4 method, 5 cache flag, 6
		// expire, 7 storage, 8 response type, 9 background flag, 10 retry and 11 timeout. Token
		// 12, the service name, is optional.
		if(tokens == null || tokens.length < 12) {
			return null;
		}
		
		
		try {
			BLRequestTrait trait = new BLRequestTrait();

			trait.requestId = tokens[0];
			trait.protocol = tokens[1];
			trait.domain = tokens[2];
			trait.url = tokens[3];
			trait.method = tokens[4];
			// Any nonzero number turns the flag on, so 2 gives true. A non-numeric token ends in
			// the catch and returns null.
			trait.cache = Long.parseLong(tokens[5]) == 0 ? false : true;
			trait.expire = Long.parseLong(tokens[6]);
			trait.storage = tokens[7];
			trait.response = tokens[8];
			trait.background = Long.parseLong(tokens[9]) == 0 ? false : true;
			trait.retry = Integer.parseInt(tokens[10]);
			
			//for token api
			if(tokens.length >=13 && tokens[12]!= null && "service_name".compareToIgnoreCase(tokens[12])!=0)
			{
				trait.service_name = tokens[12];
			}
			
			trait.connectionTimeout = Integer.parseInt(tokens[11]);
			// The timeout is clamped to 10 to 30 seconds: 5 becomes 10, 45 becomes 30 and 20 stays
			// 20.
			trait.connectionTimeout = Math.min(Math.max(10, trait.connectionTimeout), 30);
			
			if (trait.validate()) {
				return trait;
			}
		} catch (NumberFormatException e) {
			
			return null;
		}
		
		return null;
	}
	
	private boolean validate() {
		
		// Pattern.matches requires the whole string to match, so protocol and storage must be
		// exactly lowercase http/https and memory/disk. The method test instead uses find with a
		// case-insensitive pattern, so any method text containing one of the four verbs passes.
		if (!Pattern.matches("\\d+", this.requestId)) {
			return false;
		}
		
		if (!Pattern.matches("(http|https)", this.protocol)) {
			return false;
		}
		
		if (!Pattern.matches("(memory|disk)", this.storage)) {
			return false;
		}
		
		return Pattern.compile("(get|post|delete|put)", Pattern.CASE_INSENSITIVE).matcher(method).find();
	}
	

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public long getExpire() {
		return expire;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	/**
	 * Storage type: memory/disk
	 */
	public String getStorage() {
		return storage;
	}

	/**
	 * Storage type: memory/disk
	 */
	public void setStorage(String storage) {
		this.storage = storage;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getFullUrl(Map<String, String> signobj, Context context) {
		
		// Only a non-null service name selects the signed form; otherwise the plain protocol,
		// domain and path form is returned.
		if(this.service_name != null)
		{
			// Writes into the caller's map: service_name, timestamp and sign are added, plus
			// access_token in the service branch, and they stay there after the call.
			signobj.put("service_name", this.service_name);
			signobj.put("timestamp", String.valueOf(new Date().getTime()));
			
			String url2 = null;
			
			try {
				
				// A service name containing token builds a getToken.htm query. The sign is
				// string2MD5 of grant_type, appid, secret, timestamp and salt concatenated in that
				// order, and a missing key contributes the text null.
				if(this.service_name.contains("token"))
				{
					url2 = signobj.get("url") + "/getToken.htm?";
					
					
					String sign = MD5Utils.string2MD5( 
							signobj.get("grant_type")+
							signobj.get("appid")+
							signobj.get("secret")+
							signobj.get("timestamp")+
							signobj.get("salt"), 32);
					
					signobj.put("sign",sign);
					
			        
					// Each remaining entry becomes key=value& in the map's own iteration order.
					// url, access_token and service_name are left out, and values are appended
					// without encoding.
					for (Map.Entry<String, String> entry : signobj.entrySet()) {
						
			            if (!entry.getKey().equals("url") && !entry.getKey().equals("access_token") && !entry.getKey().equals("service_name")) {
			            	url2 += entry.getKey() + "=" + entry.getValue() + "&";
			            }
					}
				}
				else
				{
					url2 = signobj.get("url") + "/service.htm?";
					
					
					//get access_token
					signobj.put("access_token", AppContext.getInstance().getToken(context));
					
					String sign = MD5Utils.string2MD5( 
							signobj.get("access_token")+
							signobj.get("service_name")+
							signobj.get("timestamp")+
							signobj.get("salt"), 32);
					
					signobj.put("sign",sign);
					
					String openapi_params = "";
					// Every entry except url is joined, including sign, service_name and
					// access_token. The final & is removed and the result is Base64-encoded into
					// the single openapi_params value.
					for (Map.Entry<String, String> entry : signobj.entrySet()) {
						
			            if (!entry.getKey().equals("url")) {
			            	openapi_params += entry.getKey() + "=" + entry.getValue() + "&";
			            }
					}
					
					
					openapi_params = new String((new Base64()).encode(openapi_params.substring(0,openapi_params.length()-1).getBytes()),"UTF-8");
					
					url2 += "openapi_params=" + openapi_params + "&";
				}
			} catch (Exception e) {
				LOG.e(TAG, e.getMessage());
			}

			// Strips the trailing & left by either branch.
			url2 = url2.substring(0,url2.length()-1);
			return url2;
			
		}
		else
		{
			return String.format("%s://%s%s", protocol, domain, url);
		}

	}
	
	public String getFullUrl() {
		
		// The path is appended directly after the domain, so it has to supply its own leading
		// slash.
		return String.format("%s://%s%s", protocol, domain, url);

	}
	

	/**
	 * A background request won't inform the user with any progress or network error.
	 * 
	 * @return
	 */
	public boolean isBackground() {
		return background;
	}

	/**
	 * A background request won't inform the user with any progress or network error.
	 * 
	 * @param background
	 */
	public void setBackground(boolean background) {
		this.background = background;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
	
}
