/*
 * Queues a song on the system DownloadManager and remembers it by download id, so a later
 * completion call can save its record. download copies the song into a Download, enqueues a
 * request saving into the public Early directory, and stores the returned id in both ids and
 * downloads. downloadFinish should receive an id returned by download; it then saves the matching
 * record through the app's LiteOrm instance.
 */
package ooo.oxo.early.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.LongSparseArray;

import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.early.App;
import ooo.oxo.early.model.Download;
import ooo.oxo.early.model.Song;

public class Downloader {

  private static final String TAG = "Downloader";

  private List<Long> ids;
  private LongSparseArray<Download> downloads;

  public Downloader() {
    ids = new ArrayList<>();
    downloads = new LongSparseArray<>();
  }

  public void download(Context context, Song song) {
    Download download = new Download(
        song.id,
        song.name,
        song.stream,
        song.cover,
        song.description,
        song.tag,
        song.audioLength
    );
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(song.stream));
    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    // The file name is the song name plus the URL's last four characters, e.g. a stream ending in
    // .mp3 becomes name.mp3.
    request.setDestinationInExternalPublicDir("Early", song.name + splitUrl(song.stream));
    request.setTitle(song.name);
    request.setDescription("Finish download " + song.name);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.allowScanningByMediaScanner();
    long downloadId = downloadManager.enqueue(request);

    ids.add(downloadId);
    downloads.put(downloadId, download);

    Log.d(TAG, "downloadId:" + downloadId);
  }

  public void downloadFinish(long downloadId) {
    Log.d(TAG, "Download complete.");
    LiteOrm liteOrm = App.getInstance().liteOrm();
    for (Long id : ids) {
      // The Long id is unboxed here, so the comparison is by value.
      if (id == downloadId) {
        liteOrm.save(downloads.get(id));
      }
    }
  }

  /**
   * Requires a URL of at least four characters; anything shorter makes substring throw.
   */
  public String splitUrl(String url) {
    int urlLength = url.length();
    return url.substring(urlLength - 4, urlLength);
  }

}
