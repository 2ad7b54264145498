package com.cydalio.erp.hdsh.erp.util.downfile;

import java.io.File;

/**
 * 一次完成的下载：来源地址与保存到的文件(DownFileCallback.onSuccess 的参数)。
 */
public class DownloadInfo {
    public final String url;
    public final File file;

    public DownloadInfo(String url, File file) {
        this.url = url;
        this.file = file;
    }
}
