/*
 * Callback that reports an item position and its checked state.
 */
package com.lorlania.paotui.interfaced;

public interface CheckCallback {
	void backGroup(int position,boolean check);
}
