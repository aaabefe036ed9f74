/*
 * Carries the detail payload for one app: id, name, brief text, icon URL, a list of large image
 * URLs, developer and file size. All of it sits in one Data object whose accessors store and
 * return references exactly as passed, with no copying or checks.
 */
package com.example.replace;

import java.util.List;

public class ResponseReplaceAppDetail extends ReplaceAppList {

    /**
     * Stays null until setData is called. getData returns the same object that was passed in.
     */
    private Data Data;


    public ResponseReplaceAppDetail.Data getData() {
        return Data;
    }

    public void setData(ResponseReplaceAppDetail.Data data) {
        Data = data;
    }

    /**
     * Non-static inner class with package access, so code outside com.example.replace cannot name
     * the type, and creating one needs an enclosing ResponseReplaceAppDetail.
     */
    class Data {
        /**
         * Boxed Integer, so an absent id reads null. Unboxing it into an int in that case throws
         * NullPointerException.
         */
        private Integer AppId;
        private String AppName;
        private String AppBrief;
        private String AppImageUrl;
        /**
         * The list is kept by reference, so later changes made through the caller's list show up
         * here too.
         */
        private List<String> AppBigImageUrlList;
        private String Developer;
        private String FileSize;

        public Integer getAppId() {
            return AppId;
        }

        public void setAppId(Integer appId) {
            AppId = appId;
        }

        public String getAppName() {
            return AppName;
        }

        public void setAppName(String appName) {
            AppName = appName;
        }

        public String getAppBrief() {
            return AppBrief;
        }

        public void setAppBrief(String appBrief) {
            AppBrief = appBrief;
        }

        public String getAppImageUrl() {
            return AppImageUrl;
        }

        public void setAppImageUrl(String appImageUrl) {
            AppImageUrl = appImageUrl;
        }

        public List<String> getAppBigImageUrlList() {
            return AppBigImageUrlList;
        }

        public void setAppBigImageUrlList(List<String> appBigImageUrlList) {
            AppBigImageUrlList = appBigImageUrlList;
        }

        public String getDeveloper() {
            return Developer;
        }

        public void setDeveloper(String developer) {
            Developer = developer;
        }

        public String getFileSize() {
            return FileSize;
        }

        public void setFileSize(String fileSize) {
            FileSize = fileSize;
        }
    }
}
