package com.lorlania.paotui.jpush;

/**
 * 极光别名操作：只需设置别名时传的序号
 */
public class TagAliasOperatorHelper {
	public static int sequence = 1;
}
