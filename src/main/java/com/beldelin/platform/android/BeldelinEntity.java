/*
 * Parses the JSON login reply into a return code, a message, a user id and a new-user flag.
 */
package com.beldelin.platform.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login result that the platform's page hands over
 */
public class BeldelinEntity {

	/**
	 * These defaults stay when the text is not JSON or a key is missing: code -1, an empty message
	 * and id, and not a new user.
	 */
	private int retCode = -1;
	private String retMsg = "";
	private String userId = "";
	private boolean isNewUser;

	public BeldelinEntity(String json) {
		try {
			JSONObject jsonObject = BeldelinUtil.parseJson(json);
			retCode = jsonObject.optInt("retcode", -1);
			retMsg = jsonObject.optString("retmsg", "");
			userId = jsonObject.optString("uid", "");
			// Only isnew equal to 1 counts. For example, {"retcode":0,"uid":"42","isnew":1} gives
			// code 0, user 42 and true.
			isNewUser = jsonObject.optInt("isnew", 0) == 1;
		} catch (JSONException e) {
			BeldelinUtil.logd(BeldelinEntity.class.getName(), "JSONException :" + json);
		}
	}

	public int getRetCode() {
		return retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public boolean getIsNewUser() {
		return isNewUser;
	}

	public String getUserId() {
		return userId;
	}
}
