package com.belrevex.lepaoplus.model.user;

public interface UserDao {
	/**
	 * A single call covers both insert and update, and the boolean reports the outcome.
	 */
	public boolean saveOrUpdate(User user);

	public User getUser(int userId);

	/**
	 * The birthday is a long, while the other measure values are ints.
	 */
	boolean updateMeasureData(int userId, int sex, long birthday, int weight, int height, int goal);
	

	public void updateTelephone(String telephone, int userId);
	
	public User login(String account, String password);
	public boolean updateNickname(int userId,String nickname);
	public boolean updateSignature(int userId,String signature);
	public boolean updateNicknameAvatar(int userId,String nickName,String avatar);
}
