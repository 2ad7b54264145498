package com.baidu.navisdk.adapter;

/** Stand-in for the Baidu navigation SDK's BaiduNaviManagerFactory (not served by any registry): the one instance of each manager. */
public class BaiduNaviManagerFactory {

    private static final IBaiduNaviManager NAVI_MANAGER = new IBaiduNaviManager();
    private static final IBNCommonSettingManager COMMON_SETTING_MANAGER = new IBNCommonSettingManager();
    private static final IBNCruiserManager CRUISER_MANAGER = new IBNCruiserManager();
    private static final IBNRoutePlanManager ROUTE_PLAN_MANAGER = new IBNRoutePlanManager();
    private static final IBNRouteGuideManager ROUTE_GUIDE_MANAGER = new IBNRouteGuideManager();

    private BaiduNaviManagerFactory() {
    }

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI_MANAGER;
    }

    public static IBNCommonSettingManager getCommonSettingManager() {
        return COMMON_SETTING_MANAGER;
    }

    public static IBNCruiserManager getCruiserManager() {
        return CRUISER_MANAGER;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ROUTE_PLAN_MANAGER;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return ROUTE_GUIDE_MANAGER;
    }
}
