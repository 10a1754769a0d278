/*
 * Holds constants for test and guest logins: server addresses, test account login names, and the
 * guest's credentials, ID, display name and user type.
 */
package com.es.es_edu.tools;

/*
游客信息
 */
public class GuestInfo {

	//测试登陆信息
    public static final String TEST_DEFAULT_IP = "203.0.113.10";
    public static final String TEST_DEFAULT_PORT = "2003";
    public static final String TEST_LOGIN_IP = "http://" + TEST_DEFAULT_IP + ":" + TEST_DEFAULT_PORT;

    public static final String TEST_TCH_LONINAME="teacher1";
    public static final String TEST_STU_LONINAME="student1";    
    public static final String TEST_PARENT_LONINAME="student1f";
    
    //测试服务器地址
    public static final String GUEST_DEFAULT_IP1="http://" + "203.0.113.20" + ":" + "92";

    public static final String PW="GUEST_PASSWORD";
    public static final String LONINAME = "guest";
    public static final String ID = "8989898989898989";
    public static final String NAME="游客";
    /**
     * As a user type, "6" contains none of 1, 2 or 5 and equals neither 3 nor 4, so UserRight
     * treats a guest as neither manager nor teacher and never as needing to pay.
     */
    public static final String TYPE="6";

}
