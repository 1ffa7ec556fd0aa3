// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), whose served SDK lives in another package: an image
// given by its file path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imagePath;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
