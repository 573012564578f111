package com.lorlania.paotui.until;

import java.util.Map;

/**
 * Alipay's payV2 result map: resultStatus ("9000" is paid), result and memo.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
