/*
 * Models a reply shaped like the recommend list: a source app and two lists of apps, all of one
 * nested App type held inside a Data object. Its App additionally carries an Alias string. Every
 * accessor is a direct field read or write, so objects passed in are shared rather than copied.
 * Anything never set stays null, or 0 for the int fields.
 */
package com.example.replace;

import java.util.List;

public class ResponseReplaceSetupList extends ReplaceAppList {

    /**
     * Null until setData is called. getData hands back the very object stored.
     */
    private Data Data;

    public Data getData() {
        return Data;
    }

    public void setData(Data data) {
        Data = data;
    }

    /**
     * Non-static inner class, so it needs an enclosing ResponseReplaceSetupList instance. The
     * qualified name ResponseReplaceSetupList.Data.App used below points at this file's own App.
     * That type is distinct from the App of the same simple name in ResponseReplaceRecommendList,
     * so instances of one cannot be put where the other is expected.
     */
    class Data {

        /**
         * The source entry uses the same App type as both lists, so it has the same fields, Alias
         * included.
         */
        private ResponseReplaceSetupList.Data.App SrcApp;
        /**
         * Both lists are stored by reference and are null when never set.
         */
        private List<ResponseReplaceSetupList.Data.App> SetupAppList;
        private List<ResponseReplaceSetupList.Data.App> RecommendAppList;

        public ResponseReplaceSetupList.Data.App getSrcApp() {
            return SrcApp;
        }

        public void setSrcApp(ResponseReplaceSetupList.Data.App srcApp) {
            SrcApp = srcApp;
        }

        public List<ResponseReplaceSetupList.Data.App> getSetupAppList() {
            return SetupAppList;
        }

        public void setSetupAppList(List<ResponseReplaceSetupList.Data.App> setupAppList) {
            SetupAppList = setupAppList;
        }

        public List<ResponseReplaceSetupList.Data.App> getRecommendAppList() {
            return RecommendAppList;
        }

        public void setRecommendAppList(List<ResponseReplaceSetupList.Data.App> recommendAppList) {
            RecommendAppList = recommendAppList;
        }

        /**
         * Requires an enclosing Data instance to be created. Apart from Alias, its fields and
         * accessors match the recommend-list App one for one.
         */
        class App {

            private String Advantage;
            private String Disadvantage;
            /**
             * Extra field absent from the recommend-list App. Its getter and setter sit at the end
             * of the class.
             */
            private String Alias;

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
             * Each int field here reads 0 when absent, so a missing id and an id of 0 cannot be
             * told apart.
             */
            private int AppGroupId;
            private String CategoryDisadvantage;
            private int AppId;
            private String AppName;
            private String AppImageUrl;
            private String Editor;
            private String FileSize;
            /**
             * Held as text, not a count, so it reads null when unset and must be parsed before use
             * as a number.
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

            public String getAlias() {
                return Alias;
            }

            public void setAlias(String alias) {
                Alias = alias;
            }
        }
    }
}
