/*
 * Performs the user-account server calls. Each method builds matching key and value arrays and
 * posts them with Http.post. The login calls also decode the reply and parse it as JSON.
 * MCSharePreference holds the shared state: login and loginThird store the token and user id
 * there, and the update and bind calls read the token back. So those calls depend on an earlier
 * successful login and otherwise send an empty token. getUser turns the nested user JSON into a
 * User, and getDeviceInfo builds the device JSON string sent with login and registration.
 */
package com.belrevex.lepaoplus.rest;

import android.content.Context;
import android.os.Build;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.encrypt.DES;
import com.belrevex.lepaoplus.core.encrypt.MD5;
import com.belrevex.lepaoplus.core.exception.MCJSONException;
import com.belrevex.lepaoplus.core.http.Http;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.model.user.UserRest;
import com.belrevex.lepaoplus.util.SportDataTransferUtil;
import com.belrevex.lepaoplus.util.TelePhoneInfoUtil;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.belrevex.lepaoplus.util.Version;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRestImpl extends RestBase implements UserRest {

    /**
     * Used as the log tag when login logs its request URL.
     */
    private static final String TAG = UserRestImpl.class.getSimpleName();

    /**
     * Sends an MD5 digest of the password, the same hashing register applies, so both calls send
     * the same value for the same password. Stores the token before looking at the user, so a
     * missing "token" key fails the whole call with MCJSONException before anything is saved.
     * Returns null when the reply has no usable user.
     */
    @Override
    public User login(String account, String password) throws MCException {
        String encodeData = "";
        String deviceInfo = getDeviceInfo();
        String downloadSource = TelePhoneInfoUtil.getDownloadSource();
        String ip = TelePhoneInfoUtil.getUserIp();
        password = MD5.getMD5(password);
        String requestUrl = "https://magic.runapp.example/magic/s/v1/user/login";
        // Keys and values are matched by index, so any field added to one array must go at the
        // same position in the other; "creative" carries the download source.
        String[] keys = {"account", "password", "deviceInfo", "ip", "creative"};
        String[] values = {account, password, deviceInfo, ip, downloadSource};
        MCLog.i(TAG, requestUrl);
        encodeData = Http.post(requestUrl, keys, values);
        // The post result goes through Http.decode before JSON parsing; registByMobile parses its
        // post result without this step.
        encodeData = Http.decode(encodeData);
        try {
            User user = null;
            JSONObject dataJObj = new JSONObject(encodeData);
            // 单独保存token
            MCSharePreference
                    .put(MCSharePreference.TOKEN, dataJObj.getString("token"));
            // The steps run in a fixed order: build the user, then apply the server goal, then
            // fall back to an age-based goal; each later step checks user != null, so a missing
            // user skips them all.
            if (!dataJObj.isNull("user")) {
                String userJson = dataJObj.getString("user");
                // "user" is read as text and parsed again by getUser; an empty string is treated
                // as no user.
                if (!userJson.equals("")) {
                    // getUser returns null if any field it reads is missing; then no user id is
                    // saved and the method returns null.
                    user = getUser(userJson);
                    if (user != null) {
                        // 单独保存userId
                        MCSharePreference.put(MCSharePreference.USER_ID, user.getUserId());
                        // The id is also copied onto the application instance, so code holding
                        // that instance sees it without reading preferences.
                        MainApplication.Instance().userId = user.getUserId();
                    }
                }
                if (user != null && !dataJObj.isNull("userSettingsInfo")) {
                    // This string check only filters out an empty value; the value is then read
                    // again as an object, and a non-object value throws JSONException.
                    if (!dataJObj.getString("userSettingsInfo").equals("")) {
                        // 单独保存goal
                        user.setGoal(dataJObj
                                .getJSONObject("userSettingsInfo").getInt("goal"));
                    }
                }
                // A goal of 0 (settings absent, empty, or set to 0 by the server) is replaced by a
                // step goal derived from the age computed from the birthday.
                if (user != null && user.getGoal() == 0) {
                    user.setGoal(SportDataTransferUtil.getStepByAge(TimeUtil
                            .parseAgeFromBirthdayTime(user.getBirthday())));
                }
            }
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors reach callers as MCJSONException, and anything already written to
            // preferences, such as the token, stays written.
            throw new MCJSONException();
        }
    }

    /**
     * Handles a third-party login: it parses and saves the user the same way login does. It
     * returns a map whose "user" entry may be null and whose "isFirst" entry is always present.
     */
    @Override
    public Map<String, Object> loginThird(String accessToken)
            throws MCException {
        String encodeData = "";
        String deviceInfo = getDeviceInfo();
        String downloadSource = TelePhoneInfoUtil.getDownloadSource();
        String ip = TelePhoneInfoUtil.getUserIp();
        // Encrypt the access token; on failure the plain token is sent
        try {
            DES des = new DES("YOUR_DES_KEY");
            accessToken = des.encrypt(accessToken);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String requestUrl = "https://magic.runapp.example/magic/s/v1/user/thirdLogin";
        // The key order differs from login, but each key still lines up with its value at the same
        // index.
        String[] keys = {"accessToken", "deviceInfo", "creative", "ip"};
        String[] values = {accessToken, deviceInfo, downloadSource, ip};
        encodeData = Http.post(requestUrl, keys, values);
        encodeData = Http.decode(encodeData);
        try {
            User user = null;
            JSONObject dataJObj = new JSONObject(encodeData);
            // 单独保存token
            MCSharePreference
                    .put(MCSharePreference.TOKEN, dataJObj.getString("token"));
            if (!dataJObj.isNull("user")) {
                String userJson = dataJObj.getString("user");
                if (!userJson.equals("")) {
                    user = getUser(userJson);
                    if (user != null) {
                        // 单独保存userId
                        MCSharePreference.put(MCSharePreference.USER_ID, user.getUserId());
                        MainApplication.Instance().userId = user.getUserId();
                    }
                }
                if (user != null && !dataJObj.isNull("userSettingsInfo")) {
                    if (!dataJObj.getString("userSettingsInfo").equals("")) {
                        // 单独保存goal
                        user.setGoal(dataJObj
                                .getJSONObject("userSettingsInfo").getInt("goal"));
                    }
                }
                if (user != null && user.getGoal() == 0) {
                    user.setGoal(SportDataTransferUtil.getStepByAge(TimeUtil
                            .parseAgeFromBirthdayTime(user.getBirthday())));
                }
            }
            // "first" == -1 marks a first-time login
            boolean isFirst = false;
            // A missing "first" key, or any value other than -1, yields false: for example, first
            // = 0 gives false and first = -1 gives true.
            if (!dataJObj.isNull("first")) {
                if (dataJObj.getInt("first") == -1) {
                    isFirst = true;
                } else {
                    isFirst = false;
                }
            }
            // Callers read the result by the keys "user" and "isFirst".
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("user", user);
            map.put("isFirst", isFirst);
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
    }

    /**
     * Posts the same fields as login, with the same MD5 hashing, and discards the response body.
     */
    @Override
    public void register(String account, String password) throws MCException {
        String deviceInfo = getDeviceInfo();
        String downloadSource = TelePhoneInfoUtil.getDownloadSource();
        String ip = TelePhoneInfoUtil.getUserIp();
        password = MD5.getMD5(password);
        String requestUrl = "https://magic.runapp.example/magic/s/v1/user/register";
        String[] keys = {"account", "password", "deviceInfo", "ip", "creative"};
        String[] values = {account, password, deviceInfo, ip, downloadSource};
        Http.post(requestUrl, keys, values);
    }

    /**
     * Uses the token saved by a login call, or an empty string if none is stored; the response is
     * ignored.
     */
    @Override
    public void verifyNickname(String nickname) throws MCException {
        String token = MCSharePreference.getString(MCSharePreference.TOKEN, "");
        String requestUrl = "https://magic.runapp.example/magic/s/v1/user/verifyNickName";
        String[] keys = {"token", "nickname"};
        String[] values = {token, nickname};
        Http.post(requestUrl, keys, values);
    }

    /**
     * Shares the updateUser endpoint with the other update methods; each sends only the token and
     * the fields it changes.
     */
    @Override
    public void updateNickname(String nickname) throws MCException {
        String token = MCSharePreference.getString(MCSharePreference.TOKEN, "");
        String requestUrl = "https://magic.runapp.example/magic/s/v1/user/updateUser";
        String[] keys = {"token", "nickname"};
        String[] values = {token, nickname};
        Http.post(requestUrl, keys, values);
    }

    @Override
    public void updateSignature(String signature) throws MCException {
        String token = MCSharePreference.getString(MCSharePreference.TOKEN, "");
        String requestUrl = "https://magic.runapp.example/magic/s/v1/user/updateUser";
        String[] keys = {"token", "signature"};
        String[] values = {token, signature};
        Http.post(requestUrl, keys, values);
    }

    /**
     * The avatar is sent under the key "portrait". The decoded reply must contain "headImageUrl",
     * which is returned as the map's only entry; if it is missing the call throws MCJSONException.
     */
    @Override
    public Map<String, Object> updateNicknameAvatar(String nickname,
            String avatar) throws MCException {
        String token = MCSharePreference.getString(MCSharePreference.TOKEN, "");
        String url = "https://magic.runapp.example/magic/s/v1/user/updateUser";
        String[] keys = {"token", "nickname", "portrait"};
        String[] values = {token, nickname, avatar};
        String data = Http.post(url, keys, values);
        data = Http.decode(data);
        try {
            JSONObject dataJObj = new JSONObject(data);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("headImageUrl", dataJObj.getString("headImageUrl"));
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
    }

    /**
     * sex is posted under "gender", while getUser reads it back from "genderCode". Object[] values
     * lets the int and long fields be passed alongside the token.
     */
    @Override
    public void updateMeasureData(int sex, long birthday, int weight,
            int height, int goal) throws MCException {
        String token = MCSharePreference.getString(MCSharePreference.TOKEN, "");
        String url = "https://magic.runapp.example/magic/s/v1/user/updateUser";
        String[] keys = {"token", "gender", "birthday", "weight", "height",
                "goal"};
        Object[] values = {token, sex, birthday, weight, height, goal};
        Http.post(url, keys, values);
    }

    /**
     * Every field is read with a method that throws when the key is missing or has the wrong type,
     * so one bad field makes the whole result null.
     */
    private User getUser(String json) {
        User user = null;
        JSONObject jObj;
        try {
            jObj = new JSONObject(json);
            // The mapping renames several keys: "email" becomes the account, "portrait" the
            // avatar, and "genderCode" the sex.
            int userId = jObj.getInt("id");
            String account = jObj.getString("email");
            String password = jObj.getString("password");
            String nickname = jObj.getString("nickname");
            String telephone = jObj.getString("telephone");
            String avatar = jObj.getString("portrait");
            String platformType = jObj.getString("platformType");
            String platformId = jObj.getString("platformId");
            String signature = jObj.getString("signature");
            int sex = jObj.getInt("genderCode");
            int height = jObj.getInt("height");
            int weight = jObj.getInt("weight");
            long birthday = jObj.getLong("birthday");
            long createtime = jObj.getLong("createTime");
            long lastLoginTime = jObj.getLong("lastLoginTime");
            // The User is built only after every read succeeds, so a partly filled User is never
            // returned.
            user = new User();
            user.setUserId(userId);
            user.setAccount(account);
            user.setPassword(password);
            user.setNickname(nickname);
            user.setTelephone(telephone);
            user.setSignature(signature);
            user.setAvatar(avatar);
            user.setPlatformType(platformType);
            user.setPlatformId(platformId);
            user.setSex(sex);
            user.setHeight(height);
            user.setWeight(weight);
            user.setBirthday(birthday);
            user.setCreateTime(createtime);
            user.setLastLoginTime(lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Returns the device details as a JSON string. If a put fails, the fields added before the
     * failure are still returned.
     */
    private String getDeviceInfo() {
        Context context = MainApplication.Instance().getApplicationContext();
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

    /**
     * isForget = 1 marks the code as being for password retrieval; sendSMSCodeForRegist sends 0.
     * The raw post result is returned without decoding.
     */
    @Override
    public String sendSMSCodeForRetrieve(String telephone) throws MCException {
        String preUrl = "https://magic.runapp.example/magic/s/v1/user/sendSMSCode";
        String[] keys = {"telephone", "isForget"};
        Object[] value = {telephone, 1};
        return Http.post(preUrl, keys, value);
    }

    @Override
    public String sendSMSCodeForRegist(String telephone) throws MCException {
        String preUrl = "https://magic.runapp.example/magic/s/v1/user/sendSMSCode";
        String[] keys = {"telephone", "isForget"};
        Object[] value = {telephone, 0};
        return Http.post(preUrl, keys, value);
    }

    /**
     * Unlike login, this does not hash the password or build deviceInfo itself; the caller
     * supplies both and also supplies creative. The token and userId are returned in a map but not
     * stored in preferences.
     */
    @Override
    public Map<String, Object> registByMobile(String creative,
            String deviceInfo, String telephone, String password, String smsCode)
            throws MCException {
        String preUrl = "https://magic.runapp.example/magic/s/v1/user/registerByMobile";
        String[] keys = {"creative", "deviceInfo", "telephone", "password", "smsCode"};
        Object[] value = {creative, deviceInfo, telephone, password, smsCode};
        String json = Http.post(preUrl, keys, value);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String token = jsonObject.getString("token");
            int userId = jsonObject.getInt("userId");
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("token", token);
            hashMap.put("userId", userId);
            return hashMap;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCJSONException();
        }
    }

    @Override
    public void bindTelephone(String telephone, String smsCode) throws MCException {
        String token = MCSharePreference.getString(MCSharePreference.TOKEN, "");
        String host = "https://magic.runapp.example/magic/s/v1/user/updatePhoneNo";
        String[] keys = {"token", "telephone", "smsCode"};
        Object[] value = {token, telephone, smsCode};
        Http.post(host, keys, value);
    }

    /**
     * Needs no token, and the password is sent as given, without the MD5 step used by login and
     * register.
     */
    @Override
    public void retrievePassword(String telephone, String password, String smsCode)
            throws MCException {
        String host = "https://magic.runapp.example/magic/s/v1/user/resetPwd";
        String[] keys = {"telephone", "password", "smsCode"};
        Object[] value = {telephone, password, smsCode};
        Http.post(host, keys, value);
    }

    /**
     * Returns the raw post result for the caller to interpret.
     */
    @Override
    public String checkTelephoneAvailable(String telephone) throws MCException {
        String host = "https://magic.runapp.example/magic/s/v1/user/checkMobileAvailable";
        String[] keys = {"telephone"};
        Object[] value = {telephone};
        return Http.post(host, keys, value);
    }

    /**
     * Like checkTelephoneAvailable, returns the raw post result without decoding.
     */
    @Override
    public String checkEmailAvailable(String email) throws MCException {
        String host = "https://magic.runapp.example/magic/s/v1/user/checkEmailAvailable";
        String[] keys = {"email"};
        Object[] value = {email};
        return Http.post(host, keys, value);
    }
}
