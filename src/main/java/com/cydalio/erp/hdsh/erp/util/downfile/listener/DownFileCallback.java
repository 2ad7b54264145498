package com.cydalio.erp.hdsh.erp.util.downfile.listener;

import com.cydalio.erp.hdsh.erp.util.downfile.DownloadInfo;

/**
 * 接口回调监听
 */
public interface DownFileCallback {
    /**
     * 下载成功
     */
    void onSuccess(DownloadInfo downloadInfo);

    /**
     * @param progress 下载进度
     * @param total    文件总大小
     */
    void onProgress(long progress, long total);


    /**
     * 下载失败
     */
    void onFail(String errorMsg);
}
