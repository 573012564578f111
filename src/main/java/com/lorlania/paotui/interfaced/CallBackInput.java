/*
 * Callback that hands one string back through input.
 */
package com.lorlania.paotui.interfaced;

public interface CallBackInput {
	void input(String str);
}
