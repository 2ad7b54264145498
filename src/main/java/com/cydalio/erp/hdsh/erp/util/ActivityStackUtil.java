package com.cydalio.erp.hdsh.erp.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的 Activity（在 CUCCApplication.onCreate 中注册），用于退出应用或只保留某个页面
 */
public class ActivityStackUtil implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStackUtil INSTANCE = new ActivityStackUtil();

    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityStackUtil() {
    }

    public static ActivityStackUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 结束除 cls 类型以外的所有 Activity（cls 为 null 时结束全部）
     */
    public void finishAllActivitiesExceptByClass(Class<?> cls) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() != cls && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有 Activity 以退出 App
     */
    public void exitApp() {
        finishAllActivitiesExceptByClass(null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    // 以下生命周期与栈记录无关
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
