/*
 * Gathers app-wide constants: preference file and key names, storage paths, web page base
 * addresses for three environments, request and intent keys, and two mutable static switches. Most
 * values are compile-time constants; APP_ROOT_PATH and the two page-name fields are not.
 */
package com.cydalio.erp.hdsh.erp.constants;

import android.os.Environment;

/**
 * 常量类
 */
public class ErpConstants {

    public final static String SP_NAME = "CydaLioErpSP";
    public final static String SP_KEY_ERP_USER_INFO_TEMP = "sp_key_erp_user_info_temp";
    public final static String SP_KEY_ERP_LOCATION_INTERVAL = "sp_key_erp_location_interval";
    public final static String SP_KEY_ERP_LOGIN_USER_NAME = "sp_key_erp_login_user_name";
    public final static String SP_KEY_ERP_LOGIN_PWD = "sp_key_erp_login_pwd";
    public final static String SP_KEY_ERP_IS_REMEMBER_PWD_CHECKED = "sp_key_erp_is_remember_pwd_checked";

    /**
     * Not final and never assigned here, so both stay null until some other code sets them.
     */
    public static String PAGE_NAME_OPEN_SCAN;
    public static String PAGE_NAME_OPEN_NAVI;


    /**
     * 5000 milliseconds, that is five seconds.
     */
    public static final long DEFAULT_REFRESH_TOKEN_PERIOD_IN_MILLIS = 5000;

    /**
     * Computed once, when the class is first initialised, from the external storage directory at
     * that moment.
     */
    public static final String APP_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.cydalio.erp.hdsh";
    /**
     * Starts and ends with a slash, so APP_ROOT_PATH plus this plus a file name forms a full path
     * without adding separators.
     */
    public final static String DOWNLOAD_DIR = "/downlaod/";

    /**
     * app缓存
     */
    public static final String DEFAULT_GLIDE_IMAGE_CACHE_DIR_NAME = "ZLErpImgCacheDir";
    /**
     * 内部 x5 webView 自身的调试模式开关
     */
    public static boolean X5_WEB_VIEW_DEBUG_MODE_ENABLED = false;
    /**
     * ERP h5 base url for http/https
     */
    public final static String H5_BASE_URL = ErpConstants.PRODUCT_H5_URL_ADDRESS_BOOK_PAGE;
    /**
     * ERP产品 h5 隐私政策
     */
    public final static String H5_URL_PRIVACY = H5_BASE_URL + "/privacy.html?project_code=hdsh";
    /**
     * ERP产品 h5 用户协议
     */
    public final static String H5_URL_AGREEMENT = H5_BASE_URL + "/agreement.html?project_code=hdsh";
    /**
     * 发现tab 基地址
     */
    public final static String H5_URL_FIND_PAGE = "http://www.find-page.example";
    /**
     * 请求code 跳转到选择组织
     */
    public final static int REQUEST_CODE_SWITCH_ORGANIZATION = 101;

    /**
     * Each environment uses the same host for the address-book page and for the application page
     * below.
     */
    public final static String TEST_H5_URL_ADDRESS_BOOK_PAGE = "https://mp-demo.erp-portal.example";
    /**
     * H5_BASE_URL and so the privacy and agreement addresses are built from this production value;
     * for example the privacy address is this host followed by /privacy.html?project_code=hdsh.
     */
    public final static String PRODUCT_H5_URL_ADDRESS_BOOK_PAGE = "https://mp.erp-portal.example";
    public final static String DEV_H5_URL_ADDRESS_BOOK_PAGE = "http://mp-dev.erp-portal.example";

    public final static String TEST_H5_URL_APPLICATION_PAGE = "https://mp-demo.erp-portal.example";
    public final static String PRODUCT_H5_URL_APPLICATION_PAGE = "https://mp.erp-portal.example";
    public final static String DEV_H5_URL_APPLICATION_PAGE = "http://mp-dev.erp-portal.example";


    public final static String DEBUG_X5_WEB_VIEW_URL = "http://debugtbs.qq.com/";
    public final static String PRIVACY_NOTE = "privacy_note";

    public final static String INTENT_KEY_NAVI_INFO_JSON_STR = "NAVI_INFO_JSON_STR";


    public final static String DOWNLOADED = "downloaded";

    public final static String NOTIFICATION_BUTTON1_CLICK = "notification_button1_click";
}
