package ObriLia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the status of a storage service's reply: an error status becomes a CodecException with the
 * status as its code and the Code and Message of the service's XML error (S3's
 * &lt;Error&gt;&lt;Code&gt;...&lt;/Code&gt;&lt;Message&gt;...&lt;/Message&gt;&lt;/Error&gt;), or the reply's text.
 */
public class ResponseHandler {
  public void onResponse(int status, HeaderHandler headers, DataHandler data) throws CodecException {
    // Every status below 300 passes, 1xx among them; 300 and above, 3xx included, throw.
    if (status < 300) {
      return;
    }
    String text = data.getText();
    if (PlatformUtils.contains(headers.getHeader("Content-Type"), "xml", true)) {
      // Only the first Code and the first Message are kept. A missing one is empty, giving, for
      // example, "NoSuchKey: ".
      text = element(text, "Code") + ": " + element(text, "Message");
    }
    throw new CodecException(status, "The storage service refused the request (" + status + "): " + text);
  }

  private static String element(String xml, String name) {
    // The element's text must hold no '<' to match.
    Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
    return m.find() ? m.group(1) : "";
  }
}
