/*
 * Answers role questions about a user-type string, in which the checks treat "1" and "5" as
 * manager types, "2" as teacher, "3" as student and "4" as parent. Some checks use contains, so a
 * combined string like "25" matches several roles, while others use equals and need the exact
 * type.
 */
package com.es.es_edu.tools;

public class UserRight {
public static boolean isManageRole(String usrType){
		boolean flag = false;
		// With contains, "15", "51" and "21" all count as manager roles, and a null usrType
		// throws.
		if(usrType.contains("1")||usrType.contains("5")){
			flag = true;
		}
		return flag;
	}
	
	public static boolean isTchRole(String usrType){
	boolean flag = false;
	if(usrType.contains("2")){
		flag = true;
	}
	return flag;
	}

	/**
	 * 管理者角色（含教师）
	 * @param usrType
	 * @return 是否为管理者角色
	 * */
	public static boolean isManager(String usrType){
		boolean flag = false;
		if(usrType.contains("1")||usrType.contains("2")||usrType.contains("5")){
			flag = true;
		}
		return flag;		
	}
	
	public static boolean isManagerRole(String usrType){
		boolean flag = false;
		// Unlike isManageRole, this needs an exact match, so "15" is false here but true there.
		if(usrType.equals("1")||usrType.equals("5")){
			flag = true;
		}
		return flag;		
	}
	
	
	public static boolean isStudent(String usrType){
		boolean flag = false;
		if(usrType.equals("3")){
			flag = true;
		}
		return flag;
	}

	public static boolean isTeacher(String usrType){
		boolean flag = false;
		if(usrType.equals("2")){
			flag = true;
		}
		return flag;
	}

	/**
	 * 充值中心
	 * @param usrType
	 * @param isNeedPay
	 * @return	是否需要缴费（仅学生、家长在需要缴费时为true）
	 */
	public static boolean isUserNeedToPay(String usrType, boolean isNeedPay)
	{
		boolean flag = false;
		
		// The checks run in order: a string containing 1 or 5 stops first, then one containing 2,
		// and only then is an exact type 3 or 4 charged, and only when isNeedPay is true; "3" with
		// isNeedPay true gives true, while "34" gives false.
		if(isManageRole(usrType))
		{
			//管理员帐号不需要缴费
			flag = false;
		}
		else
		{
			if(isTchRole(usrType))
			{
				flag = false;//老师角色不需要缴费
			}
			else
			{
				//学生、家长
				if(isNeedPay)
				{
					if(usrType.equals("3")||usrType.equals("4")){
						flag = true;
					}
					else{
						flag = false;
					}
				}
				else
				{
					flag = false;
				}
			}
		}

		return flag;
	}
}
