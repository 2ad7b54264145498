package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.listener.OnUpdateListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Stand-in for EasyHttp's PostRequest (not served by any registry): POSTs the api object's fields (files as parts)
 * as a multipart form to host + api with EasyConfig's headers over OkHttp, reports upload progress, and hands the
 * JSON answer (parsed with Gson) to the listener on the main thread unless the owner is destroyed by then.
 */
public class PostRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final LifecycleOwner mOwner;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IRequestApi mApi;

    public PostRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public PostRequest api(IRequestApi api) {
        mApi = api;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void request(OnHttpListener<?> listener) {
        OnHttpListener<Object> callback = (OnHttpListener<Object>) listener;
        Request request;
        try {
            String host = mApi instanceof IRequestServer ? ((IRequestServer) mApi).getHost() : "";
            Request.Builder builder = new Request.Builder().url(host + mApi.getApi())
                    .post(new ProgressBody(formBody(), callback));
            for (Map.Entry<String, String> header : EasyConfig.getInstance().getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            request = builder.build();
        } catch (Exception e) {
            post(() -> callback.onFail(e));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                post(() -> callback.onFail(e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    String text = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + text);
                    }
                    // The body is parsed as a plain Object, so the listener gets Gson's maps,
                    // lists, strings and Doubles rather than its declared type, which EasyHttp
                    // would produce through its configured request handler.
                    Object data = new Gson().fromJson(text, Object.class);
                    post(() -> callback.onSucceed(data));
                } catch (Exception e) {
                    post(() -> callback.onFail(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    // 参数:api对象上未标 @HttpIgnore 的字段;File 或 File 集合作为文件段
    private RequestBody formBody() throws IllegalAccessException {
        // This stub always builds a multipart form and never reads getBodyType(). Null fields are
        // left out, and each File becomes a file part whose type is guessed from its name.
        // EasyHttp itself sends a plain url-encoded form when no file is present.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Class<?> c = mApi.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.isAnnotationPresent(HttpIgnore.class)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(mApi);
                if (value instanceof Iterable) {
                    for (Object item : (Iterable<?>) value) {
                        addPart(body, field.getName(), item);
                    }
                } else {
                    addPart(body, field.getName(), value);
                }
            }
        }
        return body.build();
    }

    private static void addPart(MultipartBody.Builder body, String name, Object value) {
        if (value instanceof File) {
            File file = (File) value;
            String type = URLConnection.guessContentTypeFromName(file.getName());
            body.addFormDataPart(name, file.getName(),
                    RequestBody.create(file, MediaType.parse(type == null ? "application/octet-stream" : type)));
        } else if (value != null) {
            body.addFormDataPart(name, String.valueOf(value));
        }
    }

    /**
     * Callbacks are only dropped once the owner is DESTROYED; the OkHttp call itself runs on.
     * EasyHttp instead cancels a lifecycle owner's requests when the owner is destroyed.
     */
    private void post(Runnable runnable) {
        mMainHandler.post(() -> {
            if (mOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                runnable.run();
            }
        });
    }

    /** 统计已写出的字节,百分比变化时在主线程回调 onProgress */
    private class ProgressBody extends RequestBody {
        private final RequestBody mBody;
        private final OnHttpListener<?> mListener;

        ProgressBody(RequestBody body, OnHttpListener<?> listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(@NonNull BufferedSink sink) throws IOException {
            long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written;
                int lastPercent = -1;

                @Override
                public void write(@NonNull Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    int percent = total > 0 ? (int) (written * 100 / total) : 0;
                    if (percent != lastPercent && mListener instanceof OnUpdateListener) {
                        lastPercent = percent;
                        post(() -> ((OnUpdateListener<?>) mListener).onProgress(percent));
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            mBody.writeTo(buffered);
            buffered.flush();
        }
    }
}
