/*
 * Describes one outgoing request. genRequest is the only way to set url, id, data and retry, which
 * cannot change after that, while response stays settable.
 */
package cn.com.ixrarex.data;

/**
 * 一次数据请求：地址、请求ID、参数和重试次数。
 */
public class BLRequest {

	private String url;
	private String requestId;
	private String data;
	/**
	 * Retry count stored as given, with no range check.
	 */
	private int retry;
	/** 覆盖 requests.csv 中配置的返回实体名，通常为 null */
	private String response;

	public static BLRequest genRequest(String url, String requestId, String data, int retry) {
		BLRequest request = new BLRequest();
		request.url = url;
		request.requestId = requestId;
		request.data = data;
		request.retry = retry;
		return request;
	}

	public String getUrl() {
		return url;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getData() {
		return data;
	}

	public int getRetry() {
		return retry;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
