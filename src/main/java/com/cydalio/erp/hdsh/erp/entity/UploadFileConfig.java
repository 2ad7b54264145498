/*
 * Plain holder for an upload target: a host, an api path and a nested parameter object with code,
 * data id and group id, the shape the comment below shows as JSON. Its values line up with
 * UploadFileApi's constructor arguments and its setters.
 */
package com.cydalio.erp.hdsh.erp.entity;

public class UploadFileConfig {

    /**
     * host :
     * api :
     * param : {"code":"","data_id":"","group_id":""}
     */

    private String host;
    private String api;
    private UploadParam param;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public UploadParam getParam() {
        return param;
    }

    public void setParam(UploadParam param) {
        this.param = param;
    }

    /**
     * Being a non-static inner class, an UploadParam can only be created through an enclosing
     * UploadFileConfig instance.
     */
    public class UploadParam {
        /**
         * code :
         * data_id :
         * group_id :
         */
        private String code;
        private String data_id;
        private String group_id;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getData_id() {
            return data_id;
        }

        public void setData_id(String data_id) {
            this.data_id = data_id;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }
    }
}
