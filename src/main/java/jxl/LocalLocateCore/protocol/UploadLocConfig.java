/*
 * Mutable upload settings. setConfig replaces all four fields in one call; the defaults disable
 * uploading and leave no target address.
 */
package jxl.LocalLocateCore.protocol;

/**
 * 位置上传设置：NeedUploadLoc 打开后，每次定位成功且距上次上传超过 UploadTimeThreshold 毫秒时，
 * UploadLocationTask 把位置发往 IP:Port。默认不上传。
 */
public class UploadLocConfig {

	public boolean NeedUploadLoc = false;
	public int UploadTimeThreshold = 0;
	public String IP = null;
	public int Port = 0;

	public void setConfig(boolean needUploadLoc, int uploadTimeThreshold, String ip, int port) {
		NeedUploadLoc = needUploadLoc;
		UploadTimeThreshold = uploadTimeThreshold;
		IP = ip;
		Port = port;
	}
}
