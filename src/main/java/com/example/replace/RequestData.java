/*
 * Builds the JSON request envelope as a fastjson JSONObject. Each constructor nests its parameters
 * under Data and adds Token, CommandName, and fixed ClientVersion, ClientType, TripleDesKey,
 * TripleDesIV and EncryptData entries. The constructors differ only in what Data holds.
 */
package com.example.replace;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.frame.util.AppUtils;

public class RequestData extends JSONObject {

 
	private static final long serialVersionUID = 1L;

	public RequestData(JSONArray data, String commandName) {
		// This object is the whole Data payload, with the name list stored under AppNameList.
		JSONObject appNameList = new JSONObject();
		appNameList.put("AppNameList", data);
		this.put("Data", appNameList);
		// Token is the device UUID read through the application instance, so ZyccstApplication
		// must exist before any RequestData is built.
		this.put("Token", AppUtils.getDeviceUUID(ZyccstApplication.getZyccstApplication()));
		this.put("CommandName", commandName);
		this.put("ClientVersion", "");
		this.put("ClientType", 0);
		this.put("TripleDesKey", "");
		this.put("TripleDesIV", "");
		this.put("EncryptData", "");
	}
	
	public RequestData(JSONArray data, String commandName,int appgroupid) {
		JSONObject appNameList = new JSONObject();
		appNameList.put("AppNameList", data);
		appNameList.put("AppGroupId", appgroupid);
		this.put("Data", appNameList);
		this.put("Token", AppUtils.getDeviceUUID(ZyccstApplication.getZyccstApplication()));
		this.put("CommandName", commandName);
		this.put("ClientVersion", "");
		this.put("ClientType", 0);
		this.put("TripleDesKey", "");
		this.put("TripleDesIV", "");
		this.put("EncryptData", "");
	}


	/**
	 * GuessYouLikeActivity passes 20 and 20, which gives Data {AppNameList: [...],
	 * TopCategoryCount: 20, RandomAppCount: 20}.
	 */
	public RequestData(JSONArray data, String commandName,
			int TopCategoryCount, int RandomAppCount) {
		JSONObject appNameList = new JSONObject();
		appNameList.put("AppNameList", data);
		appNameList.put("TopCategoryCount", TopCategoryCount);
		appNameList.put("RandomAppCount", RandomAppCount);
		this.put("Data", appNameList);
		this.put("Token", AppUtils.getDeviceUUID(ZyccstApplication.getZyccstApplication()));
		this.put("CommandName", commandName);
		this.put("ClientVersion", "");
		this.put("ClientType", 0);
		this.put("TripleDesKey", "");
		this.put("TripleDesIV", "");
		this.put("EncryptData", "");
	}
	
	/**
	 * The paging form sends no app names; its Data holds only PageIndex and PageSize.
	 */
	public RequestData(String commandName,int PageIndex,int PageSize) {
	    JSONObject dataList = new JSONObject();
	    dataList.put("PageIndex", PageIndex);
	    dataList.put("PageSize", PageSize);
		this.put("Data", dataList);
		this.put("Token", AppUtils.getDeviceUUID(ZyccstApplication.getZyccstApplication()));
		this.put("CommandName", commandName);
		this.put("ClientVersion", "");
		this.put("ClientType", 0);
		this.put("TripleDesKey", "");
		this.put("TripleDesIV", "");
		this.put("EncryptData", "");
	}

}
