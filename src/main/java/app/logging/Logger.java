package app.logging;

import android.os.Build;
import android.util.Log;

/**
 * Checks whether "TRuntime."-prefixed tags are loggable. Below API 26 the tag is cut to
 * 23 characters.
 */
public abstract class Logger {

  /**
   * Joins prefix and token and cuts the result to 23 characters.
   */
  private static String truncateTag(String prefix, String token) {
    String fullTag = prefix + token;
    // Example: prefix "TRuntime." plus a 20-character token gives 29 characters, cut to 23.
    return (fullTag.length() > 23) ? fullTag.substring(0, 23) : fullTag;
  }

  /**
   * Formats a debug message if the tag is loggable at debug level; the result is not written.
   *
   * @param tag    the log tag.
   * @param format the log message format.
   * @param args   the format arguments.
   */
  public static void debugFormat(String tag, String format, Object args) {
    if (Log.isLoggable(buildTag(tag), Log.DEBUG)) {
      // The formatted string is discarded; this only checks the tag and evaluates the format.
      String.format(format, args);
    }
  }

  /**
   * Formats a debug message with multiple arguments if the tag is loggable at debug level;
   * the result is not written.
   *
   * @param tag    the log tag.
   * @param format the log message format.
   * @param args   the format arguments.
   */
  public static void debugFormatArgs(String tag, String format, Object... args) {
    if (Log.isLoggable(buildTag(tag), Log.DEBUG)) {
      String.format(format, args);
    }
  }

  /**
   * Checks whether the tag is loggable at error level; nothing is written.
   *
   * @param tag     the log tag.
   * @param message the error message.
   * @param error   the exception, if any.
   */
  public static void logError(String tag, String message, Throwable error) {
    // The result is ignored; message and error are not used.
    Log.isLoggable(buildTag(tag), Log.ERROR);
  }

  /**
   * Builds a log tag with a "TRuntime." prefix, truncating if necessary for older Android versions.
   *
   * @param subTag the base tag.
   * @return the processed log tag.
   */
  private static String buildTag(String subTag) {
    // API 26 and later allow longer tags, so the cut only applies below it.
    return (Build.VERSION.SDK_INT < 26)
        ? truncateTag("TRuntime.", subTag)
        : "TRuntime." + subTag;
  }

  /**
   * Formats an informational message if the tag is loggable at info level; the result is not written.
   *
   * @param tag    the log tag.
   * @param format the log message format.
   * @param args   the format arguments.
   */
  public static void infoFormat(String tag, String format, Object args) {
    if (Log.isLoggable(buildTag(tag), Log.INFO)) {
      String.format(format, args);
    }
  }

  /**
   * Formats a warning message if the tag is loggable at warn level; the result is not written.
   *
   * @param tag    the log tag.
   * @param format the log message format.
   * @param args   the format arguments.
   */
  public static void warnFormat(String tag, String format, Object args) {
    if (Log.isLoggable(buildTag(tag), Log.WARN)) {
      String.format(format, args);
    }
  }
}
