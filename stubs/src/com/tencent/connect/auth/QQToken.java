// Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken (the QQ SDK is not served):
// the session of the signed-in QQ identity.
package com.tencent.connect.auth;

public class QQToken {
	private String accessToken;
	private String openId;

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}
}
