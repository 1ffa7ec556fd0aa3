/*
 * Central table of server endpoint strings. Most request URLs are built by appending a relative
 * path to one of two base prefixes. BACKEND_BASE_URL serves account, sport, device and exercise
 * calls, and BACKEND_ORDER_BASE_URL serves orders, logistics, weather and notifications. A few
 * upload endpoints append their own path straight to BACKEND_MAIN_URL, while the web-page and
 * image-directory constants are complete strings of their own. Every value is a compile-time
 * constant, so classes that read them get the text inlined when they are compiled.
 */
package com.belrevex.lepaoplus.core.http;

/**
 * Fields declared in an interface are implicitly public, static and final, so the mix of modifiers
 * below changes nothing, and any class can read these constants without implementing the
 * interface.
 */
public interface HTTPInterface {

	/**
	 * Host root ending in a slash. BACKEND_BASE_URL, UPLOAD_EXERCISE_IMAGE and HEADIMG_URL
	 * concatenate onto it directly, so a replacement value must keep the trailing slash.
	 */
	final static String BACKEND_MAIN_URL = "https://api.runapp.example/";
	final static String BACKEND_URL_5 = "https://192.168.50.112:8090/";
	final static String BACKEND_URL_MAGIC = "https://api.runapp.example/";// magic接口url
	/**
	 * Relative prefix with no leading slash and a trailing slash, so it joins cleanly to
	 * BACKEND_MAIN_URL and endpoint paths join cleanly to it.
	 */
	final static String BACKEND_SUB_URL = "magic/s/v1/";
	/**
	 * Worked example: USER_LOGIN becomes BACKEND_MAIN_URL + "magic/s/v1/" + "user/login". Because
	 * the whole chain is a constant expression, a changed base here reaches callers only once they
	 * are recompiled.
	 */
	final static String BACKEND_BASE_URL = BACKEND_MAIN_URL + BACKEND_SUB_URL;

	/**
	 * Order-service host root, ending in a slash so BACKEND_ORDER_SUB_URL can be appended without
	 * a separator.
	 */
	final static String BACKEND_ORDER_MAIN_URL = "https://www.runapp.example/";
	final static String BACKEND_ORDER_MAIN_URL_TEST = "https://www.runapp.example:8090/order/";
	/**
	 * Relative version prefix for the order service. Endpoint paths such as thirdOrder/createOrder
	 * follow it without a leading slash.
	 */
	final static String BACKEND_ORDER_SUB_URL = "h/v2/";
	/**
	 * Base for the ORDER_* constants, ORDER_LOGISTICS, GET_WEATHER_BY_PLACE and the MESSAGE_* and
	 * NOTIFICATIONS_* constants, so those resolve against the order host and not the magic/s/v1/
	 * prefix.
	 */
	final static String BACKEND_ORDER_BASE_URL = BACKEND_ORDER_MAIN_URL
			+ BACKEND_ORDER_SUB_URL;
	/**
	 * The three page addresses here are full literals rather than built from a base, so moving a
	 * backend host leaves them unchanged.
	 */
	final static String URL_PRIVATE_ENTRANCE = "https://www.runapp.example/sj/scheme.html"; // 专属入口
	final static String URL_CLAUSE = "https://www.runapp.example/use_confer.html"; // 使用条款
	final static String URL_PRIVACY = "https://www.runapp.example/privacy_confer.html"; // 隐私条款

	/**
	 * Unlike the base prefixes, this has no trailing slash, so anything appended to it has to
	 * start with one.
	 */
	final static String WWW_LEPAO_COM = "https://www.runapp.example";
	/**
	 * These three constants are directory prefixes ending in a slash, and a file name is appended
	 * directly; for example, RANKING_GET_HEADIMAGE + name yields that name under userHeadImage/.
	 */
	final static String EXERCISE_IMAGE_PATH = "https://api.runapp.example/app-image/exerciseImage/";// 运动照片
	final static String OFFLINE_PACKAGE_URL = "https://api.runapp.example/app-image/offLinePackage/";// 离线包
	final static String RANKING_GET_HEADIMAGE = "https://api.runapp.example/app-image/userHeadImage/";// 获取头像url
	/**
	 * The explicit public static final repeats the interface defaults, and the value is a
	 * standalone page address not derived from any base.
	 */
	public static final String URL_FAQ = "https://runapp.example/faq-mobile.html";//常见问题
	public static final String URL_ADAPTATION = "https://runapp.example/adaptation-mobile.html";//设备适配


	// 注册接口
	
	/**
	 * 用户注册，邮件方式
	 **/
	final static String USER_REGISTER = BACKEND_BASE_URL 
			+ "user/register";
	/**
	 * Mobile registration shares the magic/s/v1/ prefix with the email variant USER_REGISTER and
	 * differs only in the trailing path.
	 */
	final static String USER_REGISTER_BY_MOBILE = BACKEND_BASE_URL 
			+ "user/registerByMobile";
	final static String USER_REGISTER_SENDCODE = BACKEND_BASE_URL 
			+ "user/sendSMSCode";

	final static String CHECK_WHITE_LIST = BACKEND_BASE_URL
			+ "device/checkConfirmedDevice";// 检查已确认设备

	/**
	 * 获取用户登录信息
	 */
	final static String USER_LOGIN_INFO = BACKEND_BASE_URL + "user/loginInfo";

	/**
	 * 检查手机号码有效性(已注册无效）
	 */
	final static String USER_CHECK_MOBILE_AVAILABLE = BACKEND_BASE_URL
			+ "user/checkMobileAvailable";
	/**
	 * 检查邮箱有效性(已注册无效）
	 */
	final static String USER_CHECK_EMAIL_AVAILABLE = BACKEND_BASE_URL
			+ "user/checkEmailAvailable";




	/**
	 * 服务端获取用户排行榜列表
	 */
	final static String RANKING_GET_RANKLIST = BACKEND_BASE_URL
			+ "ranking/obtainRankingList";
	/**
	 * 服务端获取用户排行榜 自己的数据详情信息
	 */
	final static String RANKING_GET_SELFRANK = BACKEND_BASE_URL
			+ "ranking/obtainSelfRanking";

	/**
	 * 服务端获取后台运动数据排行榜
	 */
	final static String RANKING_GET_TOTALDATA = BACKEND_BASE_URL
			+ "exercise/getRank";

	/**
	 * 服务端获取后台运动数据附近成绩
	 */
	final static String RANKING_GET_AROUNDDATA = BACKEND_BASE_URL
			+ "exercise/getAroundUserRank";

	/**
	 * 客户端手动上传运动数据
	 */
	final static String UPLOAD_EXERCISE = BACKEND_BASE_URL
			+ "exercise/uploadExercise";
	/**
	 * 客户端上传运动图片
	 */
	final static String UPLOAD_EXERCISE_IMAGE = BACKEND_MAIN_URL
			+ "magic/upload/uploadExerciseImage";
	/**
	 * 客户端上传运动图片信息
	 */
	final static String UPLOAD_EXERCISE_IMAGE_INFO = BACKEND_BASE_URL
			+ "exercise/uploadImageInfo";
	/**
	 * 客户端下载手动上传运动数据
	 */
	final static String DOWNLOAD_EXERCISE = BACKEND_BASE_URL
			+ "exercise/getExercises";
	/**
	 * 客户端删除手动上传运动数据
	 */
	final static String DELETE_EXERCISE = BACKEND_BASE_URL
			+ "exercise/deleteExercise";

	/**
	 * 客户端上传用户头像
	 */
	final static String HEADIMG_URL = BACKEND_MAIN_URL + "magic/upload/uploadFiles";

	/**
	 * 获取最新版本
	 */
	final static String CHECK_NEW_VERSION = BACKEND_BASE_URL
			+ "setting/newVersion";

	/**
	 * 第三方用户登录
	 */
	final static String USER_LOGIN_THIRD = BACKEND_BASE_URL+ "user/thirdLogin";
	/**
	 * 用户登录
	 */
	final static String USER_LOGIN = BACKEND_BASE_URL+ "user/login";

	/**
	 * Feedback and user update both resolve under BACKEND_BASE_URL, in the setting/ and user/
	 * groups respectively.
	 */
	final static String USER_FEEDBACK = BACKEND_BASE_URL
			+ "setting/saveFeedBack"; // 用户反馈
	
	final static String USER_UPDATE = BACKEND_BASE_URL
			+ "user/updateUser";

	/**
	 * 账号绑定
	 */
	final static String USER_BIND = BACKEND_BASE_URL + "user/accountBound";

	/**
	 * 校验昵称
	 */
	final static String USER_VERIFY = BACKEND_BASE_URL + "user/verifyNickName";

	/**
	 * 查询蓝牙地址是否已被激活
	 */
	final static String HAS_ACTIVE_BRACELET = BACKEND_BASE_URL
			+ "device/hasActiveBracelet";

	/**
	 * 根据地址获取天气信息
	 */
	final static String GET_WEATHER_BY_PLACE = BACKEND_ORDER_BASE_URL
			+ "weather/getWeatherByPlace";

	/**
	 * 首次激活手环
	 */
	final static String FIRST_ACTIVE_BRACELET = BACKEND_BASE_URL
			+ "device/firstActiveBracelet";// 首次激活手环

	/**
	 * 后台支付接口
	 */
	final static String ORDER_PAYMENT = BACKEND_BASE_URL+ "charge/qq_buy_items";
	
	/**
	 * 提交订单使用的接口
	 */
	final static String ORDER_SUBMIT = BACKEND_ORDER_BASE_URL
			+ "thirdOrder/createOrder";

	/**
	 * 更新订单信息（用户取消订单、）使用的接口
	 */
	final static String ORDER_UPDATE = BACKEND_ORDER_BASE_URL
			+ "thirdOrder/updateOrder";

	/**
	 * 获取订单列表使用的接口
	 */
	final static String ORDER_GET_LIST = BACKEND_ORDER_BASE_URL
			+ "thirdOrder/getOrderList";
	
	/**
	 * 按id获取订单信息使用的接口
	 */
	final static String ORDER_GET = BACKEND_ORDER_BASE_URL
			+ "thirdOrder/getOrderById";

	/**
	 * 获取售价使用的接口
	 */
	final static String ORDER_GET_PRICE = BACKEND_ORDER_BASE_URL
			+ "thirdOrder/getPrice";
	
	/**
	 * 获取物流信息使用的接口
	 */
	final static String ORDER_LOGISTICS = BACKEND_ORDER_BASE_URL
			+ "logistics/getLogisticsInfoByApp";

	/**
	 * 睡眠数据上传接口
	 */
	final static String SLEEP_DATA_UPLOAD = BACKEND_BASE_URL+ "sports/sleepDataUpload";
	/**
	 * 睡眠数据上传接口（新）
	 */
	final static String SLEEP_DATA_UPLOAD_NEW = BACKEND_BASE_URL+ "sports/sleepDataUploadNew";
	/**
	 * 手环运动数据上传接口
	 */
	final static String BRACELET_SPORT_DATA_UPLOAD = BACKEND_BASE_URL
			+ "sports/braceletSportDataUpload";

	/**
	 * App端运动数据上传接口
	 */
	final static String APP_SPORT_DATA_UPLOAD = BACKEND_BASE_URL
			+ "sports/appSportDataUpload";

	/**
	 * 睡眠数据获取
	 */
	final static String GET_SLEEP_DATA = BACKEND_BASE_URL
			+ "sports/getSleepData";

	/**
	 * 获取手环端运动数据
	 */
	final static String GET_BRACELET_SPORT_DATA = BACKEND_BASE_URL
			+ "sports/getBraceletSportData";

	/**
	 * 获取客户端运动数据
	 */
	final static String GET_APP_SPORT_DATA = BACKEND_BASE_URL
			+ "sports/getAppSportData";

	/**
	 * 获取服务器端最新的原始数据
	 */
	final static String GET_NEWEST_ORIGINAL_DATA = BACKEND_BASE_URL
			+ "sports/getNewestOriginalData";

	/**
	 * 获取服务器端最早的原始数据
	 */
	final static String GET_EARLIEST_ORIGINAL_DATA = BACKEND_BASE_URL
			+ "sports/getEarliestOriginalData";

	/**
	 * 原始数据下行接口
	 */
	final static String ORIGINAL_DATA_DOWNLOAD = BACKEND_BASE_URL
			+ "sports/originalDataDownload";

	/**
	 * 原始数据上传接口
	 */
	final static String UPLOAD_ORIGINAL_DATA = BACKEND_BASE_URL
			+ "sports/originalDataUpload";

	/**
	 * 原始数据上传完成接口
	 */
	final static String ORIGINAL_DATA_UPLOAD_FINISHED = BACKEND_BASE_URL
			+ "sports/originalDataUploadFinished";

	/**
	 * 获取最后一次同步时间
	 */
	final static String GET_LAST_SYNC_TIME = BACKEND_BASE_URL
			+ "sports/getLastSyncTime";

	/**
	 * 保存自动检测信息
	 */
	final static String SAVE_AUTO_DETECTION_INFO = BACKEND_BASE_URL
			+ "device/saveAutoDetectionInfo";

	/**
	 * 上传设备信息
	 */
	final static String SEND_STATISTIC_DATA = BACKEND_BASE_URL
			+ "device/addDeviceInfo";

	/**
	 * 更新手机号
	 */
	final static String USER_UPDATE_PHONE_NO = BACKEND_BASE_URL
			+ "user/updatePhoneNo";

	/**
	 * 获取推送消息未读数量
	 */
	final static String MESSAGE_GET_AMOUNT = BACKEND_ORDER_BASE_URL
			+ "notification/getCountNotReadByUserId";

	/**
	 * 获取一条消息
	 */
	final static String MESSAGE_GET_BYID = BACKEND_ORDER_BASE_URL
			+ "notification/getNotificationById";

	/**
	 * 处理推送消息请求
	 */
	final static String MESSAGE_HANDLE_MSG = BACKEND_ORDER_BASE_URL
			+ "notification/handleUserNotification";

	/**
	 * 清除推送消息
	 */
	final static String MESSAGE_CLEAR = BACKEND_ORDER_BASE_URL
			+ "notification/clearAllByUserId";

	/**
	 * 获取所有推送消息
	 */
	final static String MESSAGE_GET_ALL = BACKEND_ORDER_BASE_URL
			+ "notification/getNotificationsByUserId";

	/**
	 * 发送该消息已读标记到服务器
	 */
	final static String MESSAGE_SEND_MARK = BACKEND_ORDER_BASE_URL
			+ "notification/readNotification";

	/**
	 * 发送推送设备id到服务器
	 */
	final static String MESSAGE_SEND_ID = BACKEND_ORDER_BASE_URL
			+ "notification/addDevice";

	/**
	 * 获取服务器推送消息未读数
	 */
	final static String NOTIFICATIONS_GET_COUNT_NOT_READ = BACKEND_ORDER_BASE_URL
			+ "notification/getCountNotReadByUserId";


	/**
	 * 标记推送消息已读
	 */
	final static String NOTIFICATIONS_GET_IS_READ = BACKEND_ORDER_BASE_URL
			+ "notification/readNotification";

	/**
	 * 获取服务器上的推送消息
	 */
	final static String NOTIFICATIONS_GET_BY_USERID = BACKEND_ORDER_BASE_URL
			+ "notification/getNotificationsByUserId";

	/**
	 * 上传设置信息
	 */
	final static String SETTINGS_INFO_UPLOAD = BACKEND_BASE_URL
			+ "user/settingsInfoUpload";

	/**
	 * 保存客户端异常信息
	 */
	final static String ERROR_INFO_UPLOAD = BACKEND_BASE_URL
			+ "user/errorInfoUpload";

	/**
	 * 保存同步失败信息
	 */
	final static String SAVE_SYNC_FAIL_INFO = BACKEND_BASE_URL
			+ "user/saveSyncFailInfo";

	/**
	 * 客户端异常数据上传
	 */
	final static String UPLOAD_CLIENT_EXCEPTION = BACKEND_BASE_URL
			+ "errorInfo/uploadClientException";

	/**
	 * 获取个人运动详情
	 */
	final static String PERSONAL_SPORT_GET_DETAIL = BACKEND_BASE_URL
			+ "sports/getPersonalSportDetail";

	/**
	 * 获取个人运动列表
	 */
	final static String PERSONAL_SPORT_GET_LIST = BACKEND_BASE_URL
			+ "sports/getPersonalSportList";

	/**
	 * 上传个人运动
	 */
	final static String PERSONAL_SPORT_UPLOAD = BACKEND_BASE_URL
			+ "sports/uploadPersonalSport";
}
