/*
 * Models a paged app-list reply. Data holds a CoolAppList of App entries together with PageIndex
 * and PageSize. Each App carries an id, name and alias, size, remark, image URL, tag list and
 * recommend time, read and written through getters and setters named after the capitalized keys.
 */
package com.example.replace;

import java.util.List;

public class ResponseCoolAppList extends ReplaceAppList {
	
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
		
		private List<App> CoolAppList;

		/**
		 * PageIndex and PageSize use the same key names that the paging RequestData constructor
		 * sends inside its Data.
		 */
		private int PageIndex;

		private int PageSize;

		public List<App> getCoolAppList() {
			return CoolAppList;
		}

		public void setCoolAppList(List<App> coolAppList) {
			CoolAppList = coolAppList;
		}

		public int getPageIndex() {
			return PageIndex;
		}

		public void setPageIndex(int pageIndex) {
			PageIndex = pageIndex;
		}

		public int getPageSize() {
			return PageSize;
		}

		public void setPageSize(int pageSize) {
			PageSize = pageSize;
		}

		class App {

			/**
			 * The id key here is MobileAppId, unlike AppId in the other reply models.
			 */
			private int MobileAppId;

			private String Name;

			private String Alias;

			/**
			 * FileSize and RecommendTime are plain strings, so their values stay as text with no
			 * number or time parsing.
			 */
			private String FileSize;
			
			private String Remark;
			
			private String AppImageUrl;
			
			/**
			 * TagList stays null when the key is absent.
			 */
			private List<String> TagList;
			
			private String RecommendTime;

			
			public int getMobileAppId() {
				return MobileAppId;
			}

			public void setMobileAppId(int mobileAppId) {
				this.MobileAppId = mobileAppId;
			}

			public String getName() {
				return Name;
			}

			public void setName(String name) {
				this.Name = name;
			}

			public String getFileSize() {
				return FileSize;
			}

			public void setFileSize(String fileSize) {
				this.FileSize = fileSize;
			}

			public String getRemark() {
				return Remark;
			}

			public void setRemark(String remark) {
				this.Remark = remark;
			}

			public String getAppImageUrl() {
				return AppImageUrl;
			}

			public void setAppImageUrl(String appImageUrl) {
				this.AppImageUrl = appImageUrl;
			}

			public List<String> getTagList() {
				return TagList;
			}

			public void setTagList(List<String> tagList) {
				this.TagList = tagList;
			}
			
			public String getRecommendTime() {
				return RecommendTime;
			}

			public void setRecommendTime(String recommendTime) {
				this.RecommendTime = recommendTime;
			}

			public String getAlias() {
				return Alias;
			}

			public void setAlias(String alias) {
				this.Alias = alias;
			}

		}
	}

}
