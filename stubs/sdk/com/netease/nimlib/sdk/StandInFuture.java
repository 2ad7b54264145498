package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Part of the NIM IM SDK stand-in (the vendor SDK is not served by any registry): the future its
 * services return. The work runs on the main looper shortly after the call (whether or not a
 * callback is set); its result goes to the callback, also on the main looper. Work throws
 * {@link Failure} for onFailed(code); any other exception goes to onException.
 */
public final class StandInFuture<T> implements AbortableFuture<T> {

    public static final class Failure extends Exception {
        final int code;

        public Failure(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    private volatile RequestCallback<T> callback;
    private volatile boolean aborted;
    private boolean done;
    private boolean delivered;
    private T result;
    private int code;
    private Throwable error;

    public StandInFuture(Callable<T> work) {
        NimStandIn.runOnMain(() -> {
            if (aborted) {
                return;
            }
            try {
                result = work.call();
                code = 200;
            } catch (Failure f) {
                code = f.code;
            } catch (Throwable t) {
                error = t;
            }
            done = true;
            deliver();
        });
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        NimStandIn.runOnMain(this::deliver);
    }

    @Override
    public boolean abort() {
        aborted = true;
        return !delivered;
    }

    private void deliver() {
        RequestCallback<T> cb = callback;
        if (!done || cb == null || aborted || delivered) {
            return;
        }
        delivered = true;
        if (error != null) {
            cb.onException(error);
        } else if (code == 200) {
            cb.onSuccess(result);
        } else {
            cb.onFailed(code);
        }
    }
}
