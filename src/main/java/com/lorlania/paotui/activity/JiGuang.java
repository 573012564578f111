/*
 * Subclasses the JPush DataProvider with no changes, so it behaves exactly as its parent.
 */
package com.lorlania.paotui.activity;

import cn.jpush.android.service.DataProvider;

public class JiGuang extends DataProvider {
}
