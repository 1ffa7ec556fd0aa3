package com.belrevex.lepaoplus.model.user;

import com.belrevex.lepaoplus.core.MCException;

import java.util.Map;

/**
 * The update methods here take no user id, unlike the matching UserDao methods.
 */
public interface UserRest {

	public User login(String username, String password) throws MCException;

	/**
	 * Returns nothing, so a failed registration can surface only as MCException.
	 */
	public void register(String username, String password) throws MCException;

	// 重置密码（后台检验smsCode）
	public void retrievePassword(String telephone, String password, String smsCode) throws MCException;

	/**
	 * 设备检测手机号
	 * 
	 * @param telephone
	 * @return 状态码
	 * @throws MCException
	 */
	public String checkTelephoneAvailable(String telephone) throws MCException;

	/**
	 * 注册时绑定设备时的校验（验证码只发到手机，由后台检验）
	 * 
	 * @param telephone
	 * @return response msg
	 * @throws MCException
	 */
	public String sendSMSCodeForRegist(String telephone) throws MCException;

	/**
	 * 忘记密码时检验（验证码只发到手机，由后台检验）
	 * 
	 * @param telephone
	 * @return response msg
	 * @throws MCException
	 */
	public String sendSMSCodeForRetrieve(String telephone) throws MCException;

	/**
	 * 绑定
	 * 
	 * @throws MCException
	 */
	public void bindTelephone(String telephone, String smsCode) throws MCException;

	/**
	 * 
	 * @param email
	 * @return status code
	 * @throws MCException
	 */
	public String checkEmailAvailable(String email) throws MCException;

	/**
	 * Returns a map of String keys to Object values, not a User like login does.
	 */
	public Map<String, Object> registByMobile(String creative, String deviceInfo, String telephone, String password, String smsCode) throws MCException;

	/**
	 * Takes an access token only, with no password.
	 */
	public Map<String, Object> loginThird(String accessToken) throws MCException;

	// 修改设备生活数据
	public void updateMeasureData(int sex, long birthday, int weight, int height, int goal) throws MCException;

	// 修改用户nickname
	public void updateNickname(String nickname) throws MCException;

	// 验证昵称是否合法
	public void verifyNickname(String nickname) throws MCException;

	// 修改用户昵称和头像
	public Map<String, Object> updateNicknameAvatar(String nickname, String avatar) throws MCException;

	// 修改用户签名
	public void updateSignature(String signature) throws MCException;

}
