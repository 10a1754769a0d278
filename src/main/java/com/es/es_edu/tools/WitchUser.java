/*
 * Turns numeric user-type codes into Chinese role names.
 */
package com.es.es_edu.tools;

public class WitchUser {
	/**
	 * Only an exact code from "1" to "5" is translated; any other string comes back unchanged.
	 */
	public static String SwitchName(String Name){
		String Lituser ="";
		Lituser = Name;
		if(Lituser.equals("1")){
			Lituser = "管理员";
		}
		if(Lituser.equals("2")){
			Lituser = "教师";
		}
		if(Lituser.equals("3")){
			Lituser ="学生";
		}
		if(Lituser.equals("4")){
			Lituser ="家长";
		}
		if(Lituser.equals("5")){
			Lituser ="教务工作者";
		}
		return Lituser;
	}
	
	/**
	 * 将int值的usertype转化为String字符类型
	 */
	public static String UserTypeName(String usertype){
		// Replaces every digit occurrence, so "2,3" becomes "教师,学生" and "12" becomes two names
		// joined together.
		usertype = usertype.replace("1", "管理员");
		usertype = usertype.replace("2", "教师");
		usertype = usertype.replace("3", "学生");
		usertype = usertype.replace("4", "家长");
		usertype = usertype.replace("5", "教务工作者");
		return usertype;
	}
}
