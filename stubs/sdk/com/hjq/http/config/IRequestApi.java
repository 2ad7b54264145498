package com.hjq.http.config;

/** Stand-in for EasyHttp's IRequestApi (not served by any registry): the request path; the object's other fields are the parameters. */
public interface IRequestApi {
    String getApi();
}
