package com.hjq.http.model;

/** Stand-in for EasyHttp's BodyType (not served by any registry): only the form body is used here (multipart when files are present). */
public enum BodyType {
    /**
     * This stub has only FORM; EasyHttp's BodyType also offers JSON.
     */
    FORM
}
