/*
 * Describes one file-upload request. Host and api give the server address and path and are marked
 * ignored, so they are kept out of the request data, while the authorisation code, data id, group
 * id and file list are filled through chained setters. getBodyType fixes the body as a form.
 */
package com.cydalio.erp.hdsh.erp.entity;

import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.BodyType;

import java.io.File;
import java.util.List;

/**
 * 上传文件接口实现
 */

public final class UploadFileApi implements IRequestApi, IRequestServer {

    @HttpIgnore
    private String host;
    @HttpIgnore
    private String api;

    @Override
    public String getApi() {
        return api;
    }

    /**
     * Host and path are fixed at construction; no setter changes them afterwards.
     */
    public UploadFileApi(String host, String api) {
        this.host = host;
        this.api = api;
    }

    /**
     * 授权码
     */
    private String code;

    /**
     * 数据id
     */
    private String data_id;

    /**
     * 文件分组id
     */
    private String group_id;
    /**
     * 文件集合
     */
    private List<File> files;

    public String getCode() {
        return code;
    }

    /**
     * Each setter returns this so the request can be built in one chained expression.
     */
    public UploadFileApi setCode(String code) {
        this.code = code;
        return this;
    }

    public String getDataId() {
        return data_id;
    }

    public UploadFileApi setDataId(String data_id) {
        this.data_id = data_id;
        return this;
    }

    public String getGroupId() {
        return group_id;
    }

    public UploadFileApi setGroupId(String group_id) {
        this.group_id = group_id;
        return this;
    }

    public List<File> getFiles() {
        return files;
    }

    public UploadFileApi setFiles(List<File> files) {
        this.files = files;
        return this;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }
}
