package io.microshow.rxffmpeg;

import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;

/**
 * Stand-in for RxFFmpeg's RxFFmpegSubscriber (not served by any registry): the callbacks of one
 * command run: progress, finish and error. onCancel is the vendor's callback for a disposed run;
 * nothing disposes a run here, so it is not called.
 */
public abstract class RxFFmpegSubscriber implements FlowableSubscriber<RxFFmpegProgress> {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onError(Throwable t) {
        onError(t.getMessage());
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
