/*
 * Fetches one URL on the thread that runs it, keeping the body in response, or setting cancelled
 * when the status is not 200 or an I/O error occurs; it also undoes percent escapes in strings.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpClient implements Runnable {

  public String url;
  public byte[] response;
  public boolean cancelled;
  private int token;

  public final void run() {
    HttpConnection conn = null;
    InputStream in = null;
    try {
      conn = (HttpConnection) Connector.open(url);
      if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
        cancelled = true;
        return;
      }
      in = conn.openInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Read a byte at a time until -1, so the whole body is held in memory.
      for (int b = in.read(); b != -1; b = in.read()) {
        out.write(b);
      }
      response = out.toByteArray();
    } catch (IOException e) {
      cancelled = true;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (conn != null) {
          conn.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * run never resets these fields, so without clear an old response or cancelled flag stays after
   * a later run.
   */
  public final void clear() {
    response = null;
    cancelled = false;
  }

  public final int nextToken() {
    // Pre-increment, so the first token is 1.
    return ++token;
  }

  public final String decode(String s) {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // A '%' needs two more characters after it: in "a%20" it becomes a space, while a '%' among
      // the last two characters is copied as is.
      if (c == '%' && i + 2 < s.length()) {
        c = (char) Integer.parseInt(s.substring(i + 1, i + 3), 16);
        i += 2;
      }
      out.append(c);
    }
    return out.toString();
  }
}
