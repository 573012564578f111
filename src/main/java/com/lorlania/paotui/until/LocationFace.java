/*
 * Callback that receives a Baidu BDLocation result through locationResult.
 */
package com.lorlania.paotui.until;

import com.baidu.location.BDLocation;

public interface LocationFace {
	void locationResult(BDLocation location);
}
