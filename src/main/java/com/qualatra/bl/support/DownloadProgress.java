/*
 * Holds bytes received so far and total bytes. For example, 512 of 2048 means one quarter is done.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 下载进度 (字节)
 */
public class DownloadProgress implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public long curprogress;

	@Expose
	public long totalLength;
}
