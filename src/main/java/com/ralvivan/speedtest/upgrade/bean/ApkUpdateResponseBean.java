package com.ralvivan.speedtest.upgrade.bean;

/**
 * 升级服务器对APP升级查询的应答（JSON）
 */
public class ApkUpdateResponseBean {

    private String result;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String versionName;
        private String updateInfo;
        private String fileSize;
        private String downloadUrl;

        public String getVersionName() {
            return versionName;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
