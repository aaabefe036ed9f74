/*
 * Holds one app's payload: id, icon URL, remark, alias, name, size, a tag list and a list of large
 * image URLs. All of it is kept in a single Data object whose plain accessors store and return
 * references as given.
 */
package com.example.replace;

import java.util.List;

public class ResponseTodayCoolApp extends ReplaceAppList {

    /**
     * Null until setData is called. The getter returns the stored object itself.
     */
    private Data Data;

    public Data getData() {
        return Data;
    }

    public void setData(Data data) {
        Data = data;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing ResponseTodayCoolApp instance.
     */
    class Data {
        /**
         * A plain int, so it reads 0 when absent, unlike the boxed AppId of
         * ResponseReplaceAppDetail, which reads null.
         */
        private int MobileAppId;
        private String AppImageUrl;
        private String Remark;
        private String Alias;
        private String AppName;
        private String FileSize;
        /**
         * Both lists are stored as passed, so they are shared with the caller and null if never
         * set.
         */
        private List<String> TagList;
        private List<String> AppBigImageUrlList;

        public int getMobileAppId() {
            return MobileAppId;
        }

        public void setMobileAppId(int mobileAppId) {
            MobileAppId = mobileAppId;
        }

        public String getAppImageUrl() {
            return AppImageUrl;
        }

        public void setAppImageUrl(String appImageUrl) {
            AppImageUrl = appImageUrl;
        }

        public String getAppName() {
            return AppName;
        }

        public void setAppName(String appName) {
            AppName = appName;
        }

        public String getFileSize() {
            return FileSize;
        }

        public void setFileSize(String fileSize) {
            FileSize = fileSize;
        }

        public List<String> getTagList() {
            return TagList;
        }

        public void setTagList(List<String> tagList) {
            TagList = tagList;
        }


        public String getRemark() {
            return Remark;
        }

        public void setRemark(String remark) {
            Remark = remark;
        }

        public List<String> getAppBigImageUrlList() {
            return AppBigImageUrlList;
        }

        public void setAppBigImageUrlList(List<String> appBigImageUrlList) {
            AppBigImageUrlList = appBigImageUrlList;
        }

        public String getAlias() {
            return Alias;
        }

        public void setAlias(String alias) {
            Alias = alias;
        }
    }

}
