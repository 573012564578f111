/*
 * Empty subclass of the support library's FileProvider; it adds nothing and inherits all of its
 * behaviour.
 */
package com.lorlania.paotui.activity;

import android.support.v4.content.FileProvider;

public class QidianActivity extends FileProvider {
}
