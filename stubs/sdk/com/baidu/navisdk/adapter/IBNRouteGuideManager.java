package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu navigation SDK's route guide manager (not served by any registry): the
 * guide view is a plain text view describing the planned route (start, via points, end, length).
 */
public class IBNRouteGuideManager {

    private OnNavigationListener mListener;

    public interface OnNavigationListener {
        /** The guide ended (the user left it). */
        void onNaviGuideEnd();
    }

    /** Builds the guide view for the last planned route; null when no route was planned. */
    public View onCreate(Activity activity, OnNavigationListener listener) {
        IBNRoutePlanManager planManager = BaiduNaviManagerFactory.getRoutePlanManager();
        List<BNRoutePlanNode> route = planManager.getRoute();
        if (route == null) {
            return null;
        }
        mListener = listener;
        StringBuilder text = new StringBuilder("导航中\n");
        for (int i = 0; i < route.size(); i++) {
            String label = i == 0 ? "起点" : i == route.size() - 1 ? "终点" : "途经点" + i;
            BNRoutePlanNode node = route.get(i);
            text.append(String.format(Locale.CHINA, "%s：%.6f, %.6f\n", label, node.getLatitude(), node.getLongitude()));
        }
        text.append(String.format(Locale.CHINA, "全程约 %.1f 公里", planManager.getRouteMeters() / 1000f));
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    /** Back in the guide ends it. */
    public void onBackPressed(boolean isFromUser) {
        if (mListener != null) {
            mListener.onNaviGuideEnd();
        }
    }

    /** The guide screen is gone: the route is done with. */
    public void onDestroy(boolean isNeedDestroyEngine) {
        mListener = null;
        BaiduNaviManagerFactory.getRoutePlanManager().clearRoute();
    }
}
