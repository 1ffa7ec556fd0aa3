/*
 * Maps numeric result codes to Chinese user-facing error texts. The map is filled once in a static
 * block, and getMessage falls back to a generic failure text for any code without an entry.
 */
package com.belrevex.lepaoplus.core;

import java.util.HashMap;
import java.util.Map;

public abstract class MCMessage {
	
	protected static final Map<Integer, String> mMsgs = new HashMap<Integer, String>();
	
	static{
		mMsgs.put(1000, "用户名或密码错误");
		mMsgs.put(1001, "用户名不正确");
		mMsgs.put(1003, "密码不正确");
		mMsgs.put(1004, "兴趣爱好填写错误");
		mMsgs.put(1005, "此账号已存在");
		mMsgs.put(1006, "已是最新版本");
		mMsgs.put(1017, "该昵称已存在");
		mMsgs.put(1018, "QQ账号已经被绑定");
		
		mMsgs.put(10000, "安全校验出错");
		mMsgs.put(10001, "用户信息校验出错");
		mMsgs.put(10002, "手机信息不正确");
		mMsgs.put(10003, "地址信息有误");
		mMsgs.put(10004, "商品不存在");
		mMsgs.put(10005, "商品数量不正确");
		mMsgs.put(10006, "订单不存在");
		mMsgs.put(10007, "未查询到任何订单");
		
		mMsgs.put(20001, "上传文件失败");
		mMsgs.put(20002, "没有发现要上传的文件");
		mMsgs.put(20003, "验证码错误");
		mMsgs.put(20004, "验证码超时");
		mMsgs.put(20005, "重置密码失败");
		mMsgs.put(20006, "此邮箱不存在");
		mMsgs.put(20007, "验证码不正确");
	}

	public static String getMessage(int code){
		// An unknown code, such as 1002, which has no entry, returns the generic failure text
		// rather than null.
		return mMsgs.containsKey(code) ? mMsgs.get(code) : "操作失败";
	}
}
