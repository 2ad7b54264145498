/*
 * Singleton that supplies an RxJava transformer: applied with compose, it runs the upstream work
 * on the io scheduler and delivers results on the Android main thread. The method is generic per
 * call, so one instance serves any element type.
 */
package com.cydalio.cucc.httprequestlib.network.schedulers;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程切换:在io线程请求,在主线程接收结果
 */
public class SchedulerProvider {

    private static final SchedulerProvider INSTANCE = new SchedulerProvider();

    private SchedulerProvider() {
    }

    public static SchedulerProvider getInstance() {
        return INSTANCE;
    }

    public <T> ObservableTransformer<T, T> applySchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
