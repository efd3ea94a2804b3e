package ObriLia;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Static helpers shared by the driver's classes.
 */
public class PlatformUtils {
  private PlatformUtils() {
  }

  public static String getOsName() {
    return System.getProperty("os.name", "");
  }

  /** True when the text holds the name, without regard to case. */
  public static boolean matches(String name, String text) {
    return text != null && text.toLowerCase().contains(name.toLowerCase());
  }

  public static String getProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  public static String substring(String text, int start, int end) {
    return text.substring(start, end);
  }

  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static byte[] copy(byte[] data) {
    return data == null ? null : data.clone();
  }

  public static long nextSeed() {
    return ThreadLocalRandom.current().nextLong();
  }

  public static String decodeUrl(String url) {
    try {
      return java.net.URLDecoder.decode(url, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new WrappedException(e);
    }
  }
}
