/*
 * Coordinates the signed-in user between the remote UserRest and the local UserDao, and keeps the
 * current User cached in a field. Login, registration and profile edits call the remote side
 * first, then copy the change into the cached user and the DAO, so an MCException leaves local
 * data unchanged. When nothing is cached, getUser reloads the user from the id stored in
 * MCSharePreference, where -1 means logged out and 0 marks a visitor. The phone flows carry state
 * between calls: a send-SMS call records the telephone and checkSMSCode records the code, and
 * registByMobile, bindTelephone and retrievePassword later read both.
 */
package com.belrevex.lepaoplus.mediator;

import android.content.Context;
import android.os.Build;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.encrypt.MD5;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.model.user.UserDao;
import com.belrevex.lepaoplus.model.user.UserRest;
import com.belrevex.lepaoplus.util.TelePhoneInfoUtil;
import com.belrevex.lepaoplus.util.VerifyUtil;
import com.belrevex.lepaoplus.util.Version;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户所有行为的总控制器
 * 
 */
public class UserMediator{
	private static final String TAG = "UserMediator";
	private UserDao userDao;
	private UserRest userNet;
	private User user;
	/**
	 * Only login and loginThird set this to true, and logout does not clear it.
	 */
	private boolean isFirstLogin = false;//是否是第一次登录， false表示没有登录或者不是第一次登录，true表示第一次登录

	public UserMediator(UserDao userDao, UserRest userNet) {
		this.userDao = userDao;
		this.userNet = userNet;
	}
	
	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	/**
	 * The flag becomes true even when the remote call returns null, and in that case nothing is
	 * saved locally.
	 */
	public void login(String account, String password) throws MCException {
		user = userNet.login(account,password);
		if(user!=null){
			userDao.saveOrUpdate(user);
		}
		isFirstLogin = true;
	}
	
	/**
	 * 
	 * @throws MCException 
	 * @return isFirst  			是否第一次登陆   ture 第一次登陆，false 已登陆过
	 */
	public boolean loginThird(String accessToken) throws MCException{
		// The returned map must hold a User under "user" and a Boolean under "isFirst", because
		// the Boolean is unboxed on return.
		Map<String, Object> result = userNet.loginThird(accessToken);
		user = (User) result.get("user");
		if(user!=null){
			userDao.saveOrUpdate(user);
		}
		isFirstLogin = true;
		
		return (Boolean) result.get("isFirst");
	}
	
	/**
	 * 以游客登录，不连网
	 */
	public void loginVisitor(){
		// Works offline by writing id 0 to both preferences and MainApplication, which isVisitor
		// later reads as the visitor marker.
		MCSharePreference.put(MCSharePreference.USER_ID, 0);
		MainApplication.Instance().userId = 0;
		user = new User();
		user.setCreateTime(System.currentTimeMillis());
		userDao.saveOrUpdate(user);
		
	}
	
	/**
	 * A successful register is followed by a normal login with the same credentials, so the new
	 * account ends up cached and saved.
	 */
	public void register(String account, String password) throws MCException {
		userNet.register(account, password);
		login(account, password);
	}
	
	public void verifyNickname(String nickname) throws MCException{
		userNet.verifyNickname(nickname);
		
	}

	/**
	 * Expects the user field to be set, and the remote update runs before that field is read.
	 */
	public void updateNickname(String nickname) throws MCException {
		userNet.updateNickname(nickname);
		user.setNickname(nickname);
		userDao.updateNickname(user.getUserId(), nickname);
	}
	
	public void updateSignature(String signature) throws MCException {
		userNet.updateSignature(signature);
		user.setSignature(signature);
		userDao.updateSignature(user.getUserId(), signature);
	}

	public void updateNicknameAvatar(String nickname, String avatar) throws MCException {
		// The server's headImageUrl replaces the avatar value that was passed in, so the cached
		// user and the DAO store the server's URL.
		String headImageUrl = (String) userNet.updateNicknameAvatar(nickname, avatar).get("headImageUrl");
		user.setNickname(nickname);
		user.setAvatar(headImageUrl);
		userDao.updateNicknameAvatar(user.getUserId(), nickname, headImageUrl);
	}
	
	public void updateMeasureData(int sex, long birthday, int weight, int height) throws MCException {
		// Goal is not a parameter here, so the cached user's current goal is sent and stored
		// unchanged.
		userNet.updateMeasureData(sex, birthday, weight, height, user.getGoal());
		user.setSex(sex);
		user.setHeight(height);
		user.setWeight(weight);
		user.setBirthday(birthday);
		userDao.updateMeasureData(user.getUserId(), sex, birthday, weight, height, user.getGoal());
	}
	
	/**
	 * Local only with no network call, and unlike updateMeasureData it also sets the goal.
	 */
	public void visitorSaveData(int sex, long birthday, int weight, int height, int goal){
		user.setSex(sex);
		user.setHeight(height);
		user.setWeight(weight);
		user.setBirthday(birthday);
		user.setGoal(goal);
		userDao.updateMeasureData(user.getUserId(), sex, birthday, weight, height, goal);
	}
	
	/**
	 * Writing -1 stops getUser from reloading anyone, but the DAO row and MainApplication.userId
	 * are left as they were.
	 */
	public void logout() {
		user = null;
		MCSharePreference.put(MCSharePreference.USER_ID, -1);
	}
	
	public User getUser() {
		if(user==null){
			// Lazy reload: a stored id of -1, or no stored id, returns null. After loginVisitor
			// the stored id is 0, so the visitor row is loaded.
			int userId = MCSharePreference.getInt(MCSharePreference.USER_ID, -1);
			if(userId!=-1){
				MainApplication.Instance().userId = userId;
				user = userDao.getUser(userId);
			}
		}
		return user;
	}
	
	/**
	 * Has a side effect: with no user at all it logs in as a visitor and reports true.
	 */
	public boolean isVisitor(){
		boolean visitor = true;
		User user = getUser();
		if(user == null)
			loginVisitor();
		else{
			MCLog.i(TAG,"userId:"+user.getUserId());
			visitor = (user.getUserId() == 0);
			MCLog.i(TAG,"visitor:"+visitor);
		}
		return visitor;
	}
	
	public boolean isShouldSetNickAvatar(){
		// The user field is read only after isVisitor has run, and isVisitor has either loaded the
		// field or created a visitor.
		return !isVisitor() && VerifyUtil.isEmptyStr(user.getNickname());
	}
	
	public boolean isShouldMeasure(){
		// && binds tighter than ||, so this is true when sex is neither 0 nor 1, or when weight,
		// height or birthday is 0. For example, sex 1, weight 60 and height 0 gives true.
		return (user.getSex() != 0) && (user.getSex() != 1) || user.getWeight() == 0 || user.getHeight() == 0 || user.getBirthday() == 0;
	}
	
	public String checkTelephoneAvailable(String telephone) throws MCException {
		return userNet.checkTelephoneAvailable(telephone);
	}
	
	public String checkEmailAvailable(String email) throws MCException {
		return userNet.checkEmailAvailable(email);
	}

	/**
	 * These hold state between the SMS step and the later register, bind or reset call on the same
	 * instance.
	 */
	private String smsCode;
	private String telephone;
	/**
	 * 找回密码时，发送验证码（验证码只发到手机，由后台检验）。
	 * @param telephone
	 * @throws MCException
	 */
	public void sendSMSCodeForRetrieve(String telephone) throws MCException{
		this.telephone = telephone;
		userNet.sendSMSCodeForRetrieve(telephone);
	}
	
	public void sendSMSCodeForRegist(String telephone) throws MCException{
		this.telephone = telephone;
		userNet.sendSMSCodeForRegist(telephone);
	}
	
	public String getTelephone(){
		return telephone;
	}
	
	/**
	 * 记下输入的验证码：后台在注册、绑定或重设密码时检验它。
	 * @return 是否输入了验证码
	 */
	public boolean checkSMSCode(String code) {
		// No server check happens here, and the check only rejects an empty code.
		this.smsCode = code;
		return !VerifyUtil.isEmptyStr(code);
	}

	public void registByMobile(String password) throws MCException {
		String deviceInfo = getDeviceInfo();
		String downloadSource = TelePhoneInfoUtil.getDownloadSource();
		// Registration sends the MD5 of the password, while the following login is passed the
		// plain password, the same as in register.
		String passwordMD5 = MD5.getMD5(password);
		userNet.registByMobile(downloadSource, deviceInfo, telephone, passwordMD5, smsCode);
		
		login(telephone, password);
	}

	private String getDeviceInfo() {
		Context context = MainApplication.Instance().getApplicationContext();

		// Keys are added in order, and if a put throws, the JSON built so far is still returned.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("udid", TelePhoneInfoUtil.getUdid(context));
			jObj.put("clientVersion", Version.getVersionName(context));
			jObj.put("device", Build.DEVICE);
			jObj.put("model", Build.MODEL);
			jObj.put("product", Build.PRODUCT);
			jObj.put("phoneVersion", TelePhoneInfoUtil.getPhoneVersion());
			jObj.put("ratio", TelePhoneInfoUtil.getRatio(context));
			jObj.put("network", TelePhoneInfoUtil.getNetwork(context));
			jObj.put("op", TelePhoneInfoUtil.getCarrier(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj.toString();
	}
	
	public boolean isTelephoneLogin(){
		// A telephone counts as present only if it is non-null, non-empty and not the literal text
		// "null".
		return !isVisitor() && user.getTelephone()!=null && !"".equals(user.getTelephone()) && !"null".equals(user.getTelephone());
	}
	
	public void bindTelephone() throws MCException {
		userNet.bindTelephone(telephone, smsCode);
		// The DAO row is chosen by MainApplication.userId, and the cached user gets the number
		// only if getUser finds one.
		userDao.updateTelephone(telephone, MainApplication.Instance().userId);
		if (getUser() != null) {
			user.setTelephone(telephone);
		}
	}
	
	public void retrievePassword(String password) throws MCException {
		// Uses the telephone and code recorded by the earlier SMS and checkSMSCode calls.
		String passwordMD5 = MD5.getMD5(password);
		userNet.retrievePassword(telephone, passwordMD5, smsCode);
	}



}
