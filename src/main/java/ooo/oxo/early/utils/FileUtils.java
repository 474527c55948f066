/*
 * Ensures a directory exists under external storage, returning whether it is usable.
 */
package ooo.oxo.early.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

  public static boolean createFileIfNotExist(String filePathName) {
    boolean isSuccess = false;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      final File folder = new File(Environment.getExternalStorageDirectory(), filePathName);
      // && binds tighter than ||, so mkdirs runs only when no directory is already there.
      isSuccess = folder.exists() && folder.isDirectory() || folder.mkdirs();
    }
    return isSuccess;
  }

}
