package com.cydalio.erp.hdsh.erp.util.downfile;

/**
 * 一次完成的下载(DownFileCallback.onSuccess 的参数)。
 */
public class DownloadInfo {}
