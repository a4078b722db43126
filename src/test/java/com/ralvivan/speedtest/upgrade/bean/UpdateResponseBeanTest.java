package com.ralvivan.speedtest.upgrade.bean;

import static org.junit.Assert.assertEquals;

import com.ralvivan.support.util.JsonUtils;

import org.junit.Test;

/**
 * The update server's answers, parsed as ApkUpdateManager and ModelUpdateManager parse them.
 */
public class UpdateResponseBeanTest {

    @Test
    public void apkAnswerGivesVersionSizeAndUrl() {
        ApkUpdateResponseBean answer = JsonUtils.fromJson("{\"result\":\"success\",\"data\":{\"versionName\":\"1.06.08.42\","
                + "\"updateInfo\":\"fixes\",\"fileSize\":\"1048576\",\"downloadUrl\":\"http://127.0.0.1/app.apk\"}}",
                ApkUpdateResponseBean.class);

        assertEquals("success", answer.getResult());
        assertEquals("1.06.08.42", answer.getData().getVersionName());
        assertEquals("fixes", answer.getData().getUpdateInfo());
        assertEquals(1048576L, Long.valueOf(answer.getData().getFileSize()).longValue());
        assertEquals("http://127.0.0.1/app.apk", answer.getData().getDownloadUrl());
    }

    @Test
    public void firmwareAnswerGivesVersionAndFiles() {
        FirmwareUpdateResponseBean answer = JsonUtils.fromJson("{\"version\":\"2.7\",\"region113_json\":{\"filelist\":"
                + "[{\"url\":\"http://127.0.0.1/fw.bin\",\"name\":\"fw.bin\"},{\"url\":\"\",\"name\":\"none\"}]}}",
                FirmwareUpdateResponseBean.class);

        assertEquals("2.7", answer.getVersion());
        assertEquals(2, answer.getRegion113_json().getFilelist().size());
        assertEquals("http://127.0.0.1/fw.bin", answer.getRegion113_json().getFilelist().get(0).getUrl());
        assertEquals("fw.bin", answer.getRegion113_json().getFilelist().get(0).getName());
    }
}
