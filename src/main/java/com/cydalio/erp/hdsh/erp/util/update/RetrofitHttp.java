/*
 * Downloads a file with resume support over a Retrofit service. A lazily created singleton builds
 * Retrofit on OkHttp with Gson and RxJava2 adapters and creates the Request API. downloadFile asks
 * for a byte range starting at the saved offset and writes the body into the file under the
 * download folder from that offset. After each chunk it saves the new offset in SPDownloadUtil,
 * keyed by url, and it reports progress, completion or errors through DownloadCallBack. close
 * cancels the current download's subscription.
 */
package com.cydalio.erp.hdsh.erp.util.update;

import android.util.Log;

import com.cydalio.cucc.httprequestlib.network.request.Request;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/***
 *模块名称：下载 (断点续传...)
 */

public class RetrofitHttp {
    public static String baseUrl = "ApiService.BASE_URL";
    private static final String TAG = "RetrofitClient";
    private Retrofit retrofit;
    //okhttpClient
    private OkHttpClient okHttpClient;
    private int number = 0;
    private static RetrofitHttp sInstance;
    private RetrofitHttp() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        okHttpClient = new OkHttpClient.Builder()
                .build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://mp.portal.example/interfaceApi/")
                .build();
        // Request is the service interface; downloadFile uses its requestDownLoad call.
        apiService = retrofit.create(Request.class);
    }
    public static RetrofitHttp getInstance() {
        // 若sIntance为空，则表示第一次获取单例，先加同步锁，防止多线程同时访问
        if (sInstance == null) {

            synchronized (RetrofitHttp.class) {
                // 当第一次访问加锁后，sInstance不为空，防止多次实例化对象
                if (sInstance == null) {
                    sInstance = new RetrofitHttp();
                }
            }
        }
        // 返回一个实例
        return sInstance;
    }

    private Request apiService;
    private static final int DEFAULT_TIMEOUT = 10;
    /**
     * Replaced on every downloadFile call, so close only cancels the most recent download.
     */
    private CompositeDisposable disposables;

    /**
     * clear disposes the tracked subscriptions but keeps the container usable.
     */
    public void close() {
        if (null != disposables && !disposables.isDisposed())
            disposables.clear();
    }
    /**
     * range is the byte offset to resume from, normally the value saved in SPDownloadUtil.
     * Example: range 1024 with a 4096-byte file already present sends "bytes=1024-4096". With no
     * file it sends the open-ended "bytes=1024-", and a fresh download (range 0) sends "bytes=0-".
     */
    public void downloadFile(final long range, final String url, final String fileName, final DownloadCallBack downloadCallback) {
        disposables = new CompositeDisposable();
        File file = new File(ErpConstants.APP_ROOT_PATH +File.separator+"downlaod"+File.separator,fileName);
        String rangeEnd;
        // A fresh download preallocates the file to the full content length, so on resume
        // file.length() is the full size and the requested range ends there.
        if (range > 0 && file.exists()) {
            rangeEnd = "-" + file.length();//请求范围的结束位置
        } else {
            rangeEnd = "-";
        }
        // No scheduler is applied, and the adapter from RxJava2CallAdapterFactory.create() runs
        // the call synchronously, so the request and the write loop below run on the calling
        // thread.
        apiService.requestDownLoad("bytes=" + Long.toString(range) + rangeEnd, url).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                InputStream is = null;
                RandomAccessFile savedFile = null;
                // Counts from range, so the saved value is an absolute file offset that a later
                // call can pass back as range.
                long currentLength = range;
                try {
                    byte[] bytes = new byte[2048];
                    // contentLength is -1 when the server gives no length. On a resumed request it
                    // covers only the remaining bytes, so only a fresh download uses it.
                    long total = responseBody.contentLength();
                    is = responseBody.byteStream();
                    File downloadFolder = null;
                    String path = ErpConstants.APP_ROOT_PATH + File.separator + "downlaod"+File.separator;
                    downloadFolder = new File(path);
                    if (!downloadFolder.exists()) {
                        downloadFolder.mkdirs();
                    }
                    File targetFile = new File(path,fileName);// 打開文件的位置
                    // "rwd" so the saved offset never runs ahead of the file content.
                    savedFile = new RandomAccessFile(targetFile, "rwd");
                    // Only a fresh download preallocates the file (or empties it when the server
                    // sends no length). When resuming, the existing length and content are kept.
                    if (range == 0)
                        savedFile.setLength(Math.max(total, 0));
                    savedFile.seek(range);
                    int percent = 0;
                    int lastPercent = 0;
                    int n = 0;
                    while ((n = is.read(bytes)) != -1) {
                        savedFile.write(bytes, 0, n);
                        currentLength += n;
                        // Saving after each chunk of up to 2048 bytes with a synchronous commit
                        // keeps the stored offset at most one chunk behind the file if the
                        // download is interrupted.
                        SPDownloadUtil.getInstance().save(url,currentLength);
                        // The percentage is taken against the file's length, which is the full
                        // size after preallocation. Example: for a fresh 10000-byte file, the
                        // first 2048-byte chunk gives 2048*100/10000 = 20.
                        percent = (int) (currentLength * 100 / savedFile.length());
                        // Zero and repeated percentages are not reported, so the callback gets
                        // each value once per change.
                        if (percent > 0 && percent != lastPercent) {
                            downloadCallback.onProgress(percent);
                        }
                        lastPercent = percent;
                    }

                    // The saved offset is left at the final length; nothing here clears it.
                    downloadCallback.onCompleted();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                    downloadCallback.onError(e.getMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        if (savedFile != null)
                            savedFile.close();
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors raised before any body is handled, such as a failed request, are reported
                // with the exception's toString.
                downloadCallback.onError(e.toString());
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
