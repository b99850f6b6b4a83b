/*
 * Abstract request description: subclasses supply a business ID and a parameter string, and may
 * override the request option, which defaults to null.
 */
package cn.com.ixrarex.bailianmobile.viewmodel;

import cn.com.ixrarex.data.entity.BLRequestOption;

/**
 * 请求基类
 *
 */
public abstract class BLBaseDataRequest {
	/**
	 * 获取请求的业务ID
	 * @return
	 */
	abstract public String getReqId();
	
	/**
	 * 获取请求的参数
	 * @return
	 */
	abstract public String getReqParams();

	/**
	 * 获取请求的配置项
	 */
	public BLRequestOption getReqOption(){
		return null; 
	}
	
}
