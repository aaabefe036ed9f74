/*
 * Builds the JSON request for the GetReplaceAppDetail command: the app id nested under Data, a
 * device-derived Token, and the command name.
 */
package com.example.replace;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.frame.util.AppUtils;

public class GetReplaceAppDetail extends JSONObject {

	public GetReplaceAppDetail(Integer appId) {
		JSONObject data = new JSONObject();
		data.put("AppId", appId);
		this.put("Data", data);
		this.put("Token", AppUtils.getDeviceUUID(ZyccstApplication.getZyccstApplication()));
		this.put("CommandName", "ReplacePhoneReplaceService/GetReplaceAppDetail");

	}

}
