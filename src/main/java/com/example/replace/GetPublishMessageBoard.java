/*
 * A JSON object that is itself the request envelope. The message fields go under Data, and Token
 * carries the device id from AppUtils, which is read when the object is built.
 */
package com.example.replace;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.frame.util.AppUtils;

public class GetPublishMessageBoard extends JSONObject {

	public GetPublishMessageBoard(int categoryId, String userName, String message) {
		JSONObject data = new JSONObject();
		data.put("CategoryId", categoryId);
		data.put("UserName", userName);
		data.put("Message", message);
		this.put("Data", data);
		this.put("Token", AppUtils.getDeviceUUID(ZyccstApplication.getZyccstApplication()));
		this.put("CommandName", "ReplacePhoneReplaceService/GetPublishMessageBoard");
		this.put("ClientVersion", "");
		this.put("ClientType", 0);
		this.put("TripleDesKey", "");
		this.put("TripleDesIV", "");
		this.put("EncryptData", "");

	}

}
