package com.lorlania.paotui.jpush;

/**
 * JPush alias operations: only the sequence number passed when setting the alias is needed.
 */
public class TagAliasOperatorHelper {
	public static int sequence = 1;
}
