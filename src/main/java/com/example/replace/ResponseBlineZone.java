/*
 * Models the GetBlineZone reply that GuessYouLikeActivity parses with JSON.parseObject;
 * Data.BlineZoneList holds one App per row to show.
 */
package com.example.replace;

import java.util.List;

public class ResponseBlineZone extends ReplaceAppList {
	
	/**
	 * Data
	 */
	private Data Data;

	public Data getData() {
		return Data;
	}

	public void setData(Data data) {
		this.Data = data;
	}
	
	class Data {

		/**
		 * Row mapping: ImageUrl goes to image, AppName to title, AppId to appId, Advantage to
		 * appinfo and FileSize to filesize.
		 */
		private List<App> BlineZoneList;

		public List<App> getBlineZoneList() {
			return BlineZoneList;
		}

		public void setBlineZoneList(List<App> replaceAppList) {
			this.BlineZoneList = replaceAppList;
		}

		class App {

			private int AppId;

			private String AppName;

			private String ImageUrl;

			/**
			 * Kept as text; the list appends "M" when it shows the value.
			 */
			private String FileSize;
			
			private String Advantage;

			public int getAppId() {
				return AppId;
			}

			public String getAdvantage() {
				return Advantage;
			}

			public void setAdvantage(String advantage) {
				this.Advantage = advantage;
			}

			public void setAppId(int appId) {
				this.AppId = appId;
			}

			public String getAppName() {
				return AppName;
			}

			public void setAppName(String appName) {
				this.AppName = appName;
			}

			public String getImageUrl() {
				return ImageUrl;
			}

			public void setImageUrl(String imageUrl) {
				this.ImageUrl = imageUrl;
			}

			public String getFileSize() {
				return FileSize;
			}

			public void setFileSize(String fileSize) {
				this.FileSize = fileSize;
			}

		}
	}

}
