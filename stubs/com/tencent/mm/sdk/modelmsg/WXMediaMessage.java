// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), whose served SDK lives in another package: the shared
// message, its text and its media.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
