/*
 * Models a nested reply accessed through getters and setters named after capitalized keys. Data
 * holds a list of DD entries and four counts. Each DD pairs a source App with a destination App
 * plus DstAppCount. App holds one app's id, name, image URL, group id, editor, index and three
 * text fields.
 */
package com.example.replace;

import java.util.List;

public class ReplaceAppListItem extends ReplaceAppList {
	
	/**
	 * The field and its type are both named Data, which Java allows because fields and types use
	 * separate namespaces.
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
		 * Entries under the ReplaceAppList key; each DD pairs a SrcApp with a DstApp.
		 */
		private List<DD> ReplaceAppList;

		/**
		 * The four counts are primitive ints, so they read as 0 when their keys are absent.
		 */
		private int TrashAppCount;

		private int CanReplaceAppCount;

		private int GoodAppCount;

		private int RecommendAppCount;

		public List<DD> getReplaceAppList() {
			return ReplaceAppList;
		}

		public void setReplaceAppList(List<DD> replaceAppList) {
			this.ReplaceAppList = replaceAppList;
		}

		public int getTrashAppCount() {
			return TrashAppCount;
		}

		public void setTrashAppCount(int trashAppCount) {
			this.TrashAppCount = trashAppCount;
		}

		public int getCanReplaceAppCount() {
			return CanReplaceAppCount;
		}

		public void setCanReplaceAppCount(int canReplaceAppCount) {
			this.CanReplaceAppCount = canReplaceAppCount;
		}

		public int getGoodAppCount() {
			return GoodAppCount;
		}

		public void setGoodAppCount(int goodAppCount) {
			this.GoodAppCount = goodAppCount;
		}

		public int getRecommendAppCount() {
			return RecommendAppCount;
		}

		public void setRecommendAppCount(int recommendAppCount) {
			this.RecommendAppCount = recommendAppCount;
		}

		class DD {

			/**
			 * SrcApp
			 */
			private App SrcApp;
			/**
			 * DstApp
			 */
			private App DstApp;
			/**
			 * DstAppCount
			 */
			private Integer DstAppCount;

			class App {

				/**
				 * AppId, AppGroupId and AppIndex are primitives and read as 0 when their keys are
				 * absent.
				 */
				private int AppId;

				private String AppName;

				private String AppImageUrl;

				private int AppGroupId;

				private String Editor;

				private int AppIndex;
				
				private String Advantage;
				
				private String Disadvantage;
				
				private String CategoryDisadvantage;

				public int getAppId() {
					return AppId;
				}

				public String getAdvantage() {
					return Advantage;
				}

				public void setAdvantage(String advantage) {
					this.Advantage = advantage;
				}

				public String getDisadvantage() {
					return Disadvantage;
				}

				public void setDisadvantage(String disadvantage) {
					this.Disadvantage = disadvantage;
				}

				public String getCategoryDisadvantage() {
					return CategoryDisadvantage;
				}

				public void setCategoryDisadvantage(String categoryDisadvantage) {
					this.CategoryDisadvantage = categoryDisadvantage;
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

				public String getAppImageUrl() {
					return AppImageUrl;
				}

				public void setAppImageUrl(String appImageUrl) {
					this.AppImageUrl = appImageUrl;
				}

				public int getAppGroupId() {
					return AppGroupId;
				}

				public void setAppGroupId(int appGroupId) {
					this.AppGroupId = appGroupId;
				}

				public String getEditor() {
					return Editor;
				}

				public void setEditor(String editor) {
					this.Editor = editor;
				}

				public int getAppIndex() {
					return AppIndex;
				}

				public void setAppIndex(int appIndex) {
					this.AppIndex = appIndex;
				}
			}

			public App getSrcApp() {
				return SrcApp;
			}

			public void setSrcApp(App srcApp) {
				SrcApp = srcApp;
			}

			public App getDstApp() {
				return DstApp;
			}

			public void setDstApp(App dstApp) {
				DstApp = dstApp;
			}

			public Integer getDstAppCount() {
				return DstAppCount;
			}

			public void setDstAppCount(Integer dstAppCount) {
				DstAppCount = dstAppCount;
			}

		}
	}
}
