/*
 * Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage (not served on
 * Maven Central): title, description, thumbnail and the shared object.
 */
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

	/** The SDK refuses thumbnails above 32 KB. */
	private static final int THUMB_LENGTH_LIMIT = 32768;

	public String title;

	public String description;

	public byte[] thumbData;

	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * The SDK also limits title and description length here; this stub doesn't.
	 */
	boolean checkArgs() {
		return mediaObject != null && mediaObject.checkArgs()
				&& (thumbData == null || thumbData.length <= THUMB_LENGTH_LIMIT);
	}

	/** What a message shares. */
	public interface IMediaObject {
		boolean checkArgs();
	}
}
