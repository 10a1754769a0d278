/*
 * Holds the fixed strings and numbers that the mobile client and its server share, all as static
 * class fields with no methods or instance state. Most values are server-relative handler or page
 * paths that start with a slash and name no host, so a caller must join a scheme, host and port to
 * them before any request; CURRENT_PROTOCOL supplies the scheme, and IP_TAG and PORT_TAG name the
 * keys under which host and port are stored. The other values fall into a few groups: short keys
 * for a local key/value store (whose file name is USER_DATA_XML), local table names, the set of
 * user type codes, page-to-page tags, and text markers that a server reply is compared against.
 * Because each value is matched by exact string equality on one side or the other, editing one
 * changes behaviour silently instead of failing at compile time.
 */
package com.es.es_edu.provider;

/**
 * Nothing here is computed or initialised in order; every field is a literal, so a value can be
 * read at any time through the class name without creating an instance. A renamed storage key no
 * longer finds data saved under the old key, and a changed path or marker must also change on the
 * server. Renaming a field is safe only if every reference is updated, because the names are not
 * checked against the values; NO_ACTION, for example, holds "NONE_ACTION".
 */
public class SysSetAndRequestUrl {

	/** 数据通信时传递的方法 **/
	public static final String SEND_METHOD = "send";
	/**
	 * SEND_METHOD and RECEIVE_METHOD are lowercase literals, "send" and "receive". They differ, so
	 * one equality check tells the two directions apart. Both ends have to use the same spelling
	 * and case, since a value such as "Send" matches neither.
	 */
	public static final String RECEIVE_METHOD = "receive";

	/*** 数据加密解密密码 ***/
	public static final String ENCODE_KEY = "YOUR_ENCODE_KEY";

	/*** 验证密码 ***/
	public static final String VALIDATE_KEY = "YOUR_VALIDATE_KEY";

	/** 返回结果编码表示 **/
	public static final int RESULT_CODE = 200;

	/**** IO相关信息：出入校 ******/
	public static final String IO_INFO = "/ESEduMobileURL/IO/IoInfo.ashx";
	/**** 报表信息 ******/
	public static final String MAIN_REPORT = "/ESEduMobileURL/Report/ReportInfo.ashx";
	/**** 点评接口信息 ******/
	public static final String COMMENTS_INFO = "/ESEduMobileURL/Comments/Comments.ashx";

	/***
	 * 在线帮助页
	 * */
	public static final String ONLINE_HELP_URL = "/ESEduMobileURL/HelpPage/Index.html";

	/**** 教育测评 ******/
	public static final String EDU_EVALUATION = "/ESEduMobileURL/EduEvaluation/EduEvaluation.ashx";
	/**** 教育测评结果 ******/
	public static final String EDU_EVALUATION_RESULT = "/ESEduMobileURL/MobileWeb/EduSttstcs.aspx";

	/**** 考试分析报告 ******/
	public static final String MYEXAM_ANALYSISREPORT_URL = "/Synchronization/Phone/SwitchPage.aspx";
	/**** 通知客户端 ******/
	public static final String NOTIFY_ClIENT_URL = "/MobileURL/NotifyClient.ashx";

	/**** 问卷调查 ******/
	public static final String QUESTION_SURVEY = "/ESEduMobileURL/QuestionSurvey/QuestionSurvey.ashx";
	/**** 问卷调查结果 ******/
	public static final String QUESTION_SURVEY_RESULT = "/ESEduMobileURL/MobileWeb/QstSttstcs.aspx";

	/***
	 * 取APK地址
	 */
	public static final String APK_URL = "/ESEduMobileURL/APK/EsEdu.apk";

	/**
	 * Only the table name lives here, as a lowercase identifier with an underscore. It sits apart
	 * from TABLE_USER_INFO, TABLE_FUNCTION_STATE, TABLE_HOME_FRIEND_MSG and TABLE_LOCAL_TMEP_IMG
	 * further down. If this string changes, a table already created under the old name is not
	 * found under the new one.
	 */
	public static final String TABLE_APP_IP = "ip_address";

	/**** 新版本查询 ******/
	public static final String CHECK_NEW_VERSION = "/ESEduMobileURL/SysSetting/CheckVersion.ashx";

	/**
	 * The short stored keys in this group ("seskey", "ip", "port", "un", "pw", "idno", "stuno",
	 * "tel") are all distinct from one another and from "payStatus", "expiringDate" and
	 * "isFirstRun". That lets them share a single key/value store without one entry overwriting
	 * another. Any new key added here must not reuse one of these strings.
	 */
	public static final String TOKEN_KEY_TAG = "seskey";

	/**** 服务器IP --Key ******/
	public static final String IP_TAG = "ip";

	/**** 服务器端口 --Key ******/
	public static final String PORT_TAG = "port";

	/** 保存的用户账号 --Key */
	public static final String USER_NAME_TAG = "un";
	/** 保存的用户密码 --Key */
	public static final String PASS_WORD_TAG = "pw";

	/** 绑定二维码--扫描获取的信息：身份证号 */
	public static final String IDNO_TAG = "idno";
	/** 绑定二维码--扫描获取的信息：学号 */
	public static final String STU_NO_TAG = "stuno";
	/** 绑定二维码--扫描获取的信息：手机号 */
	public static final String TEL_TAG = "tel";

	/** 没有找到对应的学校 */
	public static final String NO_CORRESPONDING_SCHOOL = "NO_CORRESPONDING_SCHOOL";
	/** 已付款 */
	public static final String PAY_STATUS_AlreadyPaid = "alreadyPaid";
	/** 试用 */
	public static final String PAY_STATUS_TRIAL = "trial";
	/** 免费使用 */
	public static final String PAY_STATUS_FreeUse = "freeUse";
	/** 需要付款 */
	public static final String PAY_STATUS_NeedToPay = "needToPay";
	/** 支付状态 --Key */
	public static final String PAY_STATUS = "payStatus";
	/** 过期时间 --Key */
	public static final String EXPIRING_DATE = "expiringDate";

	/** 手机号已存在 */
	public static final String TEL_IS_EXIST = "TEL_IS_EXIST";
	/** 登录账号信息存在 */
	public static final String LOGIN_NAME_IS_EXIST = "LOGIN_NAME_IS_EXIST";
	/** 超过该系统的最大开通数量 */
	public static final String MORE_THEN_SYS_LIMIT = "MORE_THEN_SYS_LIMIT";
	/** 原始密码错误! */
	public static final String OLD_PW_FALSE = "OLD_PW_FALSE";

	/*** 学校 ***/
	/** 用户类型:系统管理员 */
	public static final String USER_TYPE_SYS_MANAGER = "1";
	/** 用户类型:教师 */
	public static final String USER_TYPE_TEACHER = "2";
	/** 用户类型:学生 */
	public static final String USER_TYPE_STUDENT = "3";
	/** 用户类型::家长 */
	public static final String USER_TYPE_SYS_PARENT = "4";
	/** 用户类型:学校管理员 */
	public static final String USER_TYPE_SYS_SHCHOOL_MANAGER = "5";
	/** 用户类型:游客 */
	public static final String USER_TYPE_GUEST = "6";
	
	/**
	 * Like the markers further down, this value is the same text as its field name and is matched
	 * by exact, case-sensitive equality. Its own comment limits it to changes to an exam that has
	 * already ended, while NO_RIGHT covers reading another class's or school's data. Keep the two
	 * strings different so a reply can still be told apart.
	 */
	public static final String ENVEN_NO_RIGHT = "ENVEN_NO_RIGHT";// 对已经结束考试的考试信息进行修改数据
	/** 页面传值： 学生ID */
	public static final String STUDENT_ID_TAG = "student_id";
	/** 页面传值： 学生登陆 */
	public static final String STUDENT_LOGIN_TAG = "student_login";

	/***
	 * 页面传值： 从我的集锦收藏链接打开
	 * **/
	public static final String FROM_MY_COLLECTION = "from_my_collection";
	/***
	 * 页面传值：Tag标签
	 * **/
	public static final String FROM_TAG = "from_tag";
	/***
	 * 页面传值：视频资源传值标志
	 * **/
	public static final String FROM_VIDEO_RES = "from_video_res";
	/***
	 * 页面传值：班级活动传值标志
	 * **/
	public static final String FROM_CLASS_ACTIVE = "from_class_active";

	/***
	 * 用户头像为空
	 * **/
	public static final String HEAD_IMG_EMPTY = "head_img_empty";
	/***
	 * 数据库表名 --用户信息
	 * **/
	public static final String TABLE_USER_INFO = "user_info";
	/***
	 * 数据库表名 --功能状态
	 * **/
	public static final String TABLE_FUNCTION_STATE = "function_state";
	/***
	 * 数据库表名 --主页好友消息
	 * **/
	public static final String TABLE_HOME_FRIEND_MSG = "home_friend_msg";
	/***
	 * 是否第一次登陆
	 * **/
	public static final String FIRST_RUN_TAG = "isFirstRun";

	/****
	 * 连接超时
	 * */
	public static final int CONNECT_TIME_OUT = 25000;
	/****
	 * 读取数据超时
	 * */
	public static final int READ_TIME_OUT = 25000;
	/****
	 * 统一登录
	 */
	public static final String UNIFY_LOGIN = "/MobileURL/UnifyLogin.ashx";
	/****
	 * 用户登陆 --登陆成功之后，返回TOKEN
	 */
	public static final String USER_LOGIN_URL = "/ESEduMobileURL/Login.ashx";
	/***
	 * 检查用户是否存在
	 */
	public static final String CHECK_USER_URL = "/CheckUserInfo.ashx";

	/**
	 * These markers are whole reply strings, not codes. A reply is expected to equal one of them
	 * exactly, so surrounding whitespace or a different case means no match. NO_RIGHT has the same
	 * value as its name; the next two lines do not.
	 */
	public static final String NO_RIGHT = "NO_RIGHT";// 对不同班级/学校的信息进行获取
	/**
	 * The value here is "NONE_ACTION", not "NO_ACTION". Anything that searches for or compares
	 * this marker has to use the value, not the field name.
	 */
	public static final String NO_ACTION = "NONE_ACTION";// 如果在服务器端没有找到需要执行的操作，则返回此标志
	/**
	 * The value "NONE_DATA" also differs from the field name. It is a marker string of its own, so
	 * a reply that carries no text at all does not equal it and needs its own check.
	 */
	public static final String SERVER_NO_DATA = "NONE_DATA";// 服务器返回的結果为空
	/**
	 * OVERDUE_KEY and ILLEGAL_LOGIN are separate markers with different values. A caller that
	 * treats both as a failed login must test for each one; a single equality check catches only
	 * one of the two cases.
	 */
	public static final String OVERDUE_KEY = "OVERDUE_KEY";// 登录密钥过期
	public static final String ILLEGAL_LOGIN = "ILLEGAL_LOGIN";// 非法登录！
	/**
	 * The existing comment tells the user to set the server IP first. That state comes before any
	 * handler path in this class can become a full address, because every path lacks a host.
	 */
	public static final String IP_NOT_SET = "IP_NOT_SET";// 服务器IP尚未设置，请先设置服务器IP！

	/*****************************
	 * user data SharedPreferences********************************* start.</br>
	 * </br>
	 *****************************************************************************************************/
	public static final String NO_CORRESPONDING_CLASS = "NO_CORRESPONDING_CLASS";// 没有找到对应的班级
	/***
	 * userdata SharedPreferences
	 * */
	public static final String USER_DATA_XML = "sharedata";

	/**** 显示列表元素行数 ******/
	public static final int SHOW_LIST_COUNT = 10;

	/*****************************
	 * user data SharedPreferences********************************* end.</br>
	 * </br>
	 *****************************************************************************************************/

	/**** 操作确认 ******/
	public static final String OPERATION_SUCCESS = "success";
	/**
	 * The two operation markers are not a matched pair of words: success is "success" and failure
	 * is "false". A reply that equals neither is neither, so code that tests only against
	 * OPERATION_SUCCESS treats every other reply as failure. These are reply-body markers and are
	 * separate from RESULT_CODE, which holds the HTTP status code 200.
	 */
	public static final String OPERATION_FALSE = "false";

	/** 学校新闻 */

	public static String NEWS_TAG = "news";
	/** 学校公告 */
	public static String NOTICE_TAG = "notice";

	/** 学校新闻-收藏 */
	public static final String COLLECTION_FROM_SCHOOL_NEWS = "/Person/MyNews/NewsDetail.aspx?NewsID=";
	/** 学校公告-收藏 */
	public static final String COLLECTION_FROM_SCHOOL_NOTICE = "/Person/MyNotice/NoticeDetail.aspx?NoticeID=";
	
	
	
	/** 公告通知 */
	public static String BULLETIN_TAG = "bulletin";

	/** 公告通知-收藏 */
	public static final String COLLECTION_FROM_BULLETIN = "/Admin/bulletin/BulletinInfo.aspx?BulletinID=";

	/***
	 * 当前协议
	 */
	public static final String CURRENT_PROTOCOL = "http://";

	/***
	 * 获取服务器IP
	 */
	public static final String GET_SERVER_IP = "/ESEduMobileURL/SysSetting/GetIP.ashx";
	/** 验证页面 ****/
	public static final String VALIDATE_PAGE = "/ESEduMobileURL/SysSetting/Validate.ashx";
	/** 选择用户 ****/
	public static final String CHOOSE_URL = "/ESEduMobileURL/SysSetting/ChooseUser.ashx";

	/** 系统功能信息 ****/
	public static final String SYS_FUNCTION_URL = "/ESEduMobileURL/SysSetting/AppInfo.ashx";

	/** 产品信息 ****/
	public static final String GET_PRODUCT_URL = "/MobileURL/Product.ashx";

	/** 视频资源信息 ****/
	public static final String GET_VIDEO_RES_LIST = "/ESEduMobileURL/Resources/VideoRes.ashx";
	/** 教学素材信息 ****/
	public static final String GET_TEACH_RES_LIST = "/ESEduMobileURL/Resources/TeachRes.ashx";

	/** 接收者输入信息 ****/
	public static final String GET_RECEIVER_INFO = "/ESEduMobileURL/GetReceiverInfo.ashx";
	/** 公告通知信息 ****/
	public static final String GET_BULLETIN_URL = "/ESEduMobileURL/Bulletin/Bulletin.ashx";
	/** 消息——签名信息 ****/
	public static final String SIGN_URL = "/ESEduMobileURL/Sign/SignYnSdjjy.ashx";
	/** 班级公告信息 **/
	public static final String CLASS_NOTICE_URL = "/ESEduMobileURL/MyClass/ClsNoticeYnSdjjy.ashx";
	/** 群组信息 ****/
	public static final String GROUP_URL = "/ESEduMobileURL/Group/Group.ashx";

	/** 主页——作业信息版 ******/
	public static final String MAIN_MYHOMEWORK = "/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
	/** 主页——作业反馈信息 ***/
	public static final String MYHOMEWORK_FEED_BACK = "/ESEduMobileURL/MobileWeb/FeedBackHw.aspx";

	/** 考试题库URL ***/
	public static final String MYHOMEWORK_TK = "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
	/** 答案上传信息 ****/
	public static final String ANSWER_MYHOMEWORK = "/ESEduMobileURL/MyHomework/AnswerHomework.ashx";
	/** 批改提交信息 ****/
	public static final String CORRENT_MYHOMEWORK = "/ESEduMobileURL/MyHomework/CorrentHomework.ashx";

	/** 主页——主页个人信息 ****/
	public static final String MAIN_HOME_URL1 = "/ESEduMobileURL/MainHome/MainHomeYnSdjjy_1.ashx";
	/** 主页——主页学校公告信息 ******/
	public static final String GET_SCHOOLNOTICE_LIST_URL = "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
	/** 我的集锦——收藏信息 ******/
	public static final String MAIN_MYCOLLECTION = "/ESEduMobileURL/MyCollection/GetMyCollectionList_n_1.ashx";
	/** 主页——主页建议版 ******/
	public static final String MAIN_MYSUGGEST = "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
	/** 用户在线统计 ****/
	public static final String ONLINE_STATISTICS = "/ESEduMobileURL/UserInfo/OnLineStatistics_1.ashx";

	/** 通讯录 ****/
	public static final String ADDRESS_BOOK = "/ESEduMobileURL/AddressBook/AddressBook.ashx";
	/** 通讯录 ****/
	public static final String YN_SDJJY_ADDRESS_BOOK = "/ESEduMobileURL/AddressBook/AddBkYnSdjjy.ashx";
	/** 联系人聊天信息 **/
	public static final String ADDRESS_CHAT = "/ESEduMobileURL/AddressBook/ContactChat.ashx";

	/** 主页——留言信息 ****/
	public static final String MAIN_MYLEAVEMSG = "/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";

	/** 主页——主页我的提问版 ******/
	public static final String MAIN_MYQUESTION = "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";

	/***
	 * 个人工资获取
	 */
	public static final String WAGES_URL = "/ESEduMobileURL/MyZone/Wages.ashx";

	/** 我的空间-我的相册 */
	public static final String GET_MY_ALBUM = "/ESEduMobileURL/MyZone/MyAlbum.ashx";

	/** 我的空间-我的日记 */
	public static final String MYZONE_DIARY = "/ESEduMobileURL/MyZone/MyDiary.ashx";

	/** 家长与学生 对应关系信息 **/
	public static final String MY_PARENT_INFO = "/ESEduMobileURL/MyZone/ParentInfo.ashx";

	/** 我的空间-网盘 ******/
	public static final String MY_NET_DISK = "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";

	/** 我的空间-用户信息 ******/
	public static final String USER_INFO = "/ESEduMobileURL/MyZone/UserInfo.ashx";

	/**** 用户信息状态——用于判断用户的信息完整性，是否缺失班级、科目 ******/
	public static final String USER_STATUS_INFO = "/ESEduMobileURL/UserInfo/UserStatusYnSdjjy.ashx";

	/** 用户信息不完整 */
	public static final String USER_INFO_NOT_FULL = "userInfoNotFull";

	/** 错误本 -- 错题列表URL */
	public static final String ERROR_EXAM_URL = "/ESEduMobileURL/MyExam/ErrorExam.ashx";
	/** 错误本 -- 错题本保存URL */
	public static final String MY_ERROR_EXAM = "/ESEduMobileURL/MyZone/MyErrorExam.ashx";

	/** 支付信息 **/
	public static final String PAY_INFO_URL = "/ESEduMobileURL/SysSetting/Check.ashx";

	/** 文件上传 **/
	public static final String UPLOAD_FILE_URL = "/ESEduMobileURL/MyClass/UploadImg.ashx";

	/** 保存文件URl **/
	public static final String SAVE_UPLOAD_FILE_URL = "/ESEduMobileURL/MyClass/SaveUpLoadFile.ashx";

	/**
	 * 我的空间--头像上传 **/
	public static final String UPLOAD_HEAD_IMG = "/ESEduMobileURL/MyZone/UploadHeadImg.ashx";

	/**
	 * 上传单个文件 **/
	public static final String UPLOAD_SINGLE_FILE = "/ESEduMobileURL/UpLoad.ashx";

	/**
	 * 个人图片 **/
	public static final String PERSON_ALBUM_TAG = "personAlbum";

	/**
	 * 视频资源标签 **/
	public static final String VIDEO_RES_TAG = "video";
	/**
	 * 班级公告标签 **/
	public static final String CLASS_NOTICE_TAG = "classnotice";
	/**
	 * 班级相册标签 **/
	public static final String CLASS_ALBUM_TAG = "classAlbum";

	/**
	 * 作业标签 **/
	public static final String HOME_WORK_TAG = "homework";

	/**
	 * 存放离线资源数据--临时图片数据 **/
	public static final String TABLE_LOCAL_TMEP_IMG = "localtempimg";
	/**
	 * 文档资源标签 **/
	public static final String FILE_RES_TAG = "fileresource";
	/**
	 * 题库资源标签 **/
	public static final String TIKU_RES_TAG = "tiku";
	/**
	 * 题库标签 **/
	public static final String TIKU_TAG = "tk";

	/**
	 * 获取班级列表 **/
	public static final String GET_CLASS_LIST = "/ESEduMobileURL/GetClassList.ashx";

	/**
	 * 服务器消息提示--服务器错误 **/
	public static final String SERVER_ERROR_MSG = "服务器错误！请与管理员联系！";

	/**
	 * 获取我的班级记录 **/
	public static final String GET_CLASS_MY_INFO = "/ESEduMobileURL/MyClass/GetClassInfo.ashx";

	/**
	 * 新建班级相册 **/
	public static final String CREATE_CLASS_ALBUM_URL = "/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";

	/**
	 * 我的班级分享 **/
	public static final String GET_CLASS_SHARE_LIST = "/ESEduMobileURL/MyClass/GetClassShareList.ashx";

	/**
	 * 获取班级相册分类列表 **/
	public static final String GET_CLASS_ALBUM_CLASSIFY_LIST = "/ESEduMobileURL/MyClass/GetAlbumClassifyList.ashx";

	/**
	 * 获取班级相册列表 **/
	public static final String GET_CLASS_ALBUM_LIST = "/ESEduMobileURL/MyClass/GetClassAlbumList_1.ashx";

	/**
	 * 班级练习 **/
	public static final String CLASS_EXERCISE = "/ESEduMobileURL/MyClass/ClsExercise.ashx";

	/**
	 * 获取班级相册图片URL列表 **/
	public static final String GET_CLASS_ALBUM_PHOTOS_URL = "/ESEduMobileURL/MyClass/GetClassAlbumPhotoUrlList.ashx";

	/**
	 * 学校新闻 **/
	public static final String GET_SCHOOLNEWS_URL = "/ESEduMobileURL/SchoolNews/Main_SchoolNews.ashx";

	/** 好友圈信息 ***/
	public static final String FRIEND_CIRCLE_URL = "/NMobile/FriendShip/FirendsMng.aspx";
	/** 班级与整体电话本 ***/
	public static final String ADDRESS_BOOK_NET_URL = "/NMobile/web/Contact/CommonContact.aspx";
}
