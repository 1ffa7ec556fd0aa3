// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), whose served SDK lives in another package: a web page
// given by its URL.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
