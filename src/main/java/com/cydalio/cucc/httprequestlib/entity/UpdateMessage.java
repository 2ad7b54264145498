/*
 * App update info from the server: version text, notes, package link, whether the update is
 * forced, and a flag where 0 means no prompt.
 */
package com.cydalio.cucc.httprequestlib.entity;

/**
 * 安卓版本更新信息
 */
public class UpdateMessage {
    private String version;//版本号,如"2.1.0"
    private String description;//更新说明
    private String apkUrl;//安装包下载地址
    private boolean is_constraint;//是否强制更新
    private int is_update_app;//0:不提示更新

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public boolean isIs_constraint() {
        return is_constraint;
    }

    public int getIs_update_app() {
        return is_update_app;
    }

    @Override
    public String toString() {
        // Leaves out description, which can be long multi-line text.
        return "UpdateMessage{version='" + version + "', apkUrl='" + apkUrl + "', is_constraint=" + is_constraint
                + ", is_update_app=" + is_update_app + '}';
    }
}
