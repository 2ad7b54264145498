package com.netease.nim.uikit.common.util.string;

import org.apache.commons.codec.digest.DigestUtils;

/** Stand-in for the NIM UI kit's MD5 (not served by any registry): lower-case hex MD5 of a UTF-8 string. */
public class MD5 {

    public static String getStringMD5(String value) {
        return DigestUtils.md5Hex(value);
    }
}
