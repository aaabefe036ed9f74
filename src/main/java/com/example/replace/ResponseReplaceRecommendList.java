/*
 * Models a reply that pairs one source app with two lists of other apps, one held as SetupAppList
 * and one as RecommendAppList. The outer object holds a Data, and Data holds three references to
 * its nested App type. Each App carries advantage and disadvantage text, ids, name, image URL,
 * editor, size and recommend count. No accessor copies or checks anything, so callers share
 * exactly the objects they set.
 */
package com.example.replace;

import java.util.List;

public class ResponseReplaceRecommendList extends ReplaceAppList {

    /**
     * Null until setData is called, so a chain such as getData().getSrcApp() throws
     * NullPointerException before that.
     */
    private Data Data;

    public Data getData() {
        return Data;
    }

    public void setData(Data data) {
        Data = data;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing ResponseReplaceRecommendList. App
     * below in turn needs an enclosing Data.
     */
    class Data {

        /**
         * Uses the same App type as the list elements, so the source entry and every listed entry
         * expose the same fields.
         */
        private App SrcApp;
        /**
         * Either list is null if never set, and it may also be empty. Code that iterates them has
         * to allow for both.
         */
        private List<App> SetupAppList;
        private List<App> RecommendAppList;

        public App getSrcApp() {
            return SrcApp;
        }

        public void setSrcApp(App srcApp) {
            SrcApp = srcApp;
        }

        public List<App> getSetupAppList() {
            return SetupAppList;
        }

        public void setSetupAppList(List<App> setupAppList) {
            SetupAppList = setupAppList;
        }

        public List<App> getRecommendAppList() {
            return RecommendAppList;
        }

        public void setRecommendAppList(List<App> recommendAppList) {
            RecommendAppList = recommendAppList;
        }

        /**
         * Nested two levels deep, so it is reached only through Data. Its int fields AppGroupId,
         * AppId and CategoryId read 0 when absent, while its String fields read null.
         */
        class App {
            private String Advantage;
            private String Disadvantage;

            public String getAdvantage() {
                return Advantage;
            }

            public void setAdvantage(String advantage) {
                Advantage = advantage;
            }

            public String getDisadvantage() {
                return Disadvantage;
            }

            public void setDisadvantage(String disadvantage) {
                Disadvantage = disadvantage;
            }

            /**
             * These fields are declared after the first two accessors. Declaration order changes
             * nothing here.
             */
            private int AppGroupId;
            private String CategoryDisadvantage;
            private int AppId;
            private String AppName;
            private String AppImageUrl;
            private String Editor;
            private String FileSize;
            /**
             * A String rather than a number, so it must be parsed before use in arithmetic and
             * reads null when unset.
             */
            private String RecommendCount;
            private int CategoryId;

            public int getAppGroupId() {
                return AppGroupId;
            }

            public void setAppGroupId(int appGroupId) {
                AppGroupId = appGroupId;
            }

            public String getCategoryDisadvantage() {
                return CategoryDisadvantage;
            }

            public void setCategoryDisadvantage(String categoryDisadvantage) {
                CategoryDisadvantage = categoryDisadvantage;
            }

            public int getAppId() {
                return AppId;
            }

            public void setAppId(int appId) {
                AppId = appId;
            }

            public String getAppName() {
                return AppName;
            }

            public void setAppName(String appName) {
                AppName = appName;
            }

            public String getAppImageUrl() {
                return AppImageUrl;
            }

            public void setAppImageUrl(String appImageUrl) {
                AppImageUrl = appImageUrl;
            }

            public String getEditor() {
                return Editor;
            }

            public void setEditor(String editor) {
                Editor = editor;
            }

            public String getFileSize() {
                return FileSize;
            }

            public void setFileSize(String fileSize) {
                FileSize = fileSize;
            }

            public String getRecommendCount() {
                return RecommendCount;
            }

            public void setRecommendCount(String recommendCount) {
                RecommendCount = recommendCount;
            }

            public int getCategoryId() {
                return CategoryId;
            }

            public void setCategoryId(int categoryId) {
                CategoryId = categoryId;
            }
        }
    }
}
