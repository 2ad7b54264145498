/*
 * Receives progress percentages, completion or an error message from RetrofitHttp.downloadFile.
 */
package com.cydalio.erp.hdsh.erp.util.update;

public interface DownloadCallBack {
    void onProgress(int progress);
    void onCompleted();
    void onError(String error);
}
