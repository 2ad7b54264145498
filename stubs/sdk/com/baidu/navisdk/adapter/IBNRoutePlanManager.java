package com.baidu.navisdk.adapter;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu navigation SDK's route plan manager (not served by any registry): plans
 * the straight legs between the given nodes and reports to the handler: 1000 planning started,
 * then 1002 success and 8000 ready to navigate, or 1003 failure (engine not started, fewer than
 * two nodes, too many via points, coordinates out of range).
 */
public class IBNRoutePlanManager {

    public static final int MSG_NAVI_ROUTE_PLAN_START = 1000;
    public static final int MSG_NAVI_ROUTE_PLAN_SUCCESS = 1002;
    public static final int MSG_NAVI_ROUTE_PLAN_FAILED = 1003;
    public static final int MSG_NAVI_ROUTE_PLAN_TO_NAVI = 8000;

    private static final String TAG = "IBNRoutePlanManager";

    /** The last route planned, for the guide; null when none. */
    private List<BNRoutePlanNode> mRoute;
    private float mRouteMeters;

    /**
     * @param preference route preference (1 = recommended); straight legs here, so all give the same route
     * @param extras     extra options of the vendor's planner; none apply here
     */
    public void routePlanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler) {
        send(handler, MSG_NAVI_ROUTE_PLAN_START);
        String error = check(nodes);
        if (error != null) {
            Log.w(TAG, "routePlanToNavi failed: " + error);
            send(handler, MSG_NAVI_ROUTE_PLAN_FAILED);
            return;
        }
        float meters = 0;
        float[] leg = new float[1];
        for (int i = 1; i < nodes.size(); i++) {
            BNRoutePlanNode a = nodes.get(i - 1);
            BNRoutePlanNode b = nodes.get(i);
            Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), leg);
            meters += leg[0];
        }
        mRoute = new ArrayList<>(nodes);
        mRouteMeters = meters;
        send(handler, MSG_NAVI_ROUTE_PLAN_SUCCESS);
        send(handler, MSG_NAVI_ROUTE_PLAN_TO_NAVI);
    }

    private String check(List<BNRoutePlanNode> nodes) {
        if (!BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            return "navigation engine not started";
        }
        if (nodes == null || nodes.size() < 2) {
            return "a route needs a start and an end";
        }
        if (nodes.size() - 2 > BaiduNaviManagerFactory.getCommonSettingManager().getViaPointCount()) {
            return "too many via points";
        }
        for (BNRoutePlanNode node : nodes) {
            if (Math.abs(node.getLatitude()) > 90 || Math.abs(node.getLongitude()) > 180) {
                return "coordinates out of range: " + node.getLatitude() + "," + node.getLongitude();
            }
        }
        return null;
    }

    private static void send(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    List<BNRoutePlanNode> getRoute() {
        return mRoute;
    }

    float getRouteMeters() {
        return mRouteMeters;
    }

    void clearRoute() {
        mRoute = null;
        mRouteMeters = 0;
    }
}
