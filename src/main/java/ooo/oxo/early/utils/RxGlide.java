package ooo.oxo.early.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestManager;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxGlide {

  /**
   * Loads the image at url as a w by h Bitmap on an io thread and delivers it on the main thread.
   */
  public static Observable<Bitmap> download(final RequestManager manager, final String url, final int w, final int h) {
    return Observable.fromCallable(new Callable<Bitmap>() {
      @Override
      public Bitmap call() throws Exception {
        return manager.load(url).asBitmap().into(w, h).get();
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

}
