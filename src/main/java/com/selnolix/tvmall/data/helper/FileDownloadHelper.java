/*
 * Initializes the FileDownloader library once per enum instance; every later init call is ignored.
 */
package com.selnolix.tvmall.data.helper;

import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * 下载帮助类
 */
public enum FileDownloadHelper {
  INSTANCE;

  private boolean isInit = false;

  public void init(Context context) {
    if (!isInit) {
      isInit = true;
      FileDownloader.init(context);
    }

  }
}
