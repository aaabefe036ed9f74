/*
 * A reply type that adds a Data object with a single Url field to the common error code and
 * message.
 */
package com.example.replace;

/**
 * 获取应用的下载地址.
 * Data.Url 下载地址
 */
public class ResponseReplaceSetupDownloadUrl extends ReplaceAppList {

    private Data Data;

    public Data getData() {
        return Data;
    }

    public void setData(Data data) {
        Data = data;
    }

    class Data {
        private String Url;

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }
    }
}
