package io.microshow.rxffmpeg;

import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;

/**
 * Stand-in for RxFFmpeg's RxFFmpegSubscriber (not served by any registry): the callbacks of one
 * command run: progress, finish, error, and cancel when it is disposed before it ends.
 */
public abstract class RxFFmpegSubscriber implements FlowableSubscriber<RxFFmpegProgress>, Disposable {

    private Subscription mSubscription;
    private boolean mDone;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onSubscribe(Subscription s) {
        mSubscription = s;
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onError(Throwable t) {
        mDone = true;
        onError(t.getMessage());
    }

    @Override
    public void onComplete() {
        mDone = true;
        onFinish();
    }

    @Override
    public void dispose() {
        if (mSubscription != null && !mDone) {
            mDone = true;
            mSubscription.cancel();
            onCancel();
        }
    }

    @Override
    public boolean isDisposed() {
        return mDone;
    }
}
