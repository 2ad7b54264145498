package com.hjq.http.config;

import com.hjq.http.model.BodyType;

/** Stand-in for EasyHttp's IRequestServer (not served by any registry): the host the api path is appended to, and the body type. */
public interface IRequestServer {
    String getHost();

    BodyType getBodyType();
}
