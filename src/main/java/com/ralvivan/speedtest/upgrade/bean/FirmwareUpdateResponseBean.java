package com.ralvivan.speedtest.upgrade.bean;

import java.util.List;

/**
 * 升级服务器对模块固件升级查询的应答（JSON）
 */
public class FirmwareUpdateResponseBean {

    private String version;
    private Region113JsonBean region113_json;

    public String getVersion() {
        return version;
    }

    public Region113JsonBean getRegion113_json() {
        return region113_json;
    }

    public static class Region113JsonBean {
        private List<FilelistBean> filelist;

        public List<FilelistBean> getFilelist() {
            return filelist;
        }

        public static class FilelistBean {
            private String url;
            private String name;

            public String getUrl() {
                return url;
            }

            public String getName() {
                return name;
            }
        }
    }
}
