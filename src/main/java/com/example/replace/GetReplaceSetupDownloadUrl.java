/*
 * Builds the JSON request for the GetReplaceSetupDownloadUrl command, carrying a source and
 * destination app id under Data, plus a device-derived Token and command name; ClientType is 0 and
 * remaining fields are empty strings.
 */
package com.example.replace;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.frame.util.AppUtils;

public class GetReplaceSetupDownloadUrl extends JSONObject {

	public GetReplaceSetupDownloadUrl(Integer srcAppId, Integer dstAppId) {
		JSONObject data = new JSONObject();
		data.put("SrcAppId", srcAppId);
		data.put("DstAppId", dstAppId);
		this.put("Data", data);
		this.put("Token", AppUtils.getDeviceUUID(ZyccstApplication.getZyccstApplication()));
		this.put("CommandName", "ReplacePhoneReplaceService/GetReplaceSetupDownloadUrl");
		this.put("ClientVersion", "");
		this.put("ClientType",0);
		this.put("TripleDesKey", "");
		this.put("TripleDesIV", "");
		this.put("EncryptData", "");		

	}

}
