/*
 * Package-private class whose constructor takes a Context and does nothing.
 */
package com.lorlania.paotui.until;

import android.content.Context;

class ShareDB {

	public ShareDB(Context context){

	}
}
