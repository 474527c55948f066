package ooo.oxo.early.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ooo.oxo.early.App;

/**
 * Hands each finished download's id to the Downloader, which saves its record.
 */
public class DownloadReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    App.getInstance().downloader().downloadFinish(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
  }

}
