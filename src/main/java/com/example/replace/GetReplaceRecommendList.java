/*
 * Builds the JSON request for the GetReplaceRecommendList command: AppId under Data, a
 * device-derived Token and the command name, with ClientType 0 and the version, DES and
 * EncryptData fields empty.
 */
package com.example.replace;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.frame.util.AppUtils;

public class GetReplaceRecommendList extends JSONObject {

	public GetReplaceRecommendList(Integer appId) {
		JSONObject data = new JSONObject();
		data.put("AppId", appId);
		this.put("Data", data);
		this.put("Token", AppUtils.getDeviceUUID(ZyccstApplication.getZyccstApplication()));
		this.put("CommandName", "ReplacePhoneReplaceService/GetReplaceRecommendList");
		this.put("ClientVersion", "");
		this.put("ClientType",0);
		this.put("TripleDesKey", "");
		this.put("TripleDesIV", "");
		this.put("EncryptData", "");		

	}

}
