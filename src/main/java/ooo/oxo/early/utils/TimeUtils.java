package ooo.oxo.early.utils;

public class TimeUtils {

  public static int millsToSec(int mills) {
    return mills / 1000;
  }

  /**
   * Formats seconds as "mm:ss", e.g. 245 gives "04:05".
   */
  public static String secToTime(int seconds) {
    return String.format("%02d:%02d", seconds / 60, seconds % 60);
  }

}
