/*
 * Sends score requests to a web address taken from settings. execute stores the name, score and
 * counts, then runs submitAction through dispatchAction for commands 0-2, or opens a URL from
 * another setting for command 3. submitAction escapes the name, builds the query and calls
 * startRequest, which starts a thread only when none is marked as running; run drives an
 * HttpClient on a further thread, polling until it answers, is cancelled or about 45 seconds pass.
 * A request made meanwhile only replaces requestUrl and is sent when the current one ends.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ScoreUploader extends BaseTask implements Runnable {

  private String playerName;
  private int score;
  private int lives;
  private int fileFlags;
  private String baseUrl;
  private String appName;
  private boolean threadStarted;
  private HttpClient worker;
  private String requestUrl = null;
  private static int encodeBase = 51;
  private long elapsed = 0L;
  private long lastTime;

  public final boolean execute(Object[] params) {
    GameCanvas.sessionToken = GameCanvas.current.http.nextToken();
    int cmd = ((Integer) params[0]).intValue();
    playerName = (String) params[1];
    score = ((Integer) params[2]).intValue();
    lives = ((Integer) params[3]).intValue();
    // The fifth parameter, the file flags used by action 2, is optional; if absent the previous
    // value stays.
    if (params.length > 4) {
      fileFlags = ((Integer) params[4]).intValue();
    }
    switch (cmd) {
      case 0:
        dispatchAction((byte) 0);
        break;
      case 1:
        dispatchAction((byte) 1);
        break;
      case 2:
        dispatchAction((byte) 2);
        break;
      case 3: {
        String s = GameCanvas.current.lookupString(GameCanvas.readSetting(50, true));
        try {
          if (s != null) {
            GameCanvas.current.openUrl(s);
          }
        } catch (Throwable e) {
        }
        break;
      }
    }
    return true;
  }

  public final void reset() {
  }

  public ScoreUploader() {
    threadStarted = false;
    appName = null;
    String s;
    if ((s = (String) GameCanvas.readSetting(51, true)) != null) {
      baseUrl = GameCanvas.current.http.decode(s);
    }
    // A blank decoded value leaves baseUrl null, and submitAction then sends nothing.
    if (baseUrl != null && baseUrl.trim().length() == 0) {
      baseUrl = null;
    }
    if (baseUrl != null) {
      if (baseUrl.indexOf("http://") == -1) {
        baseUrl = new StringBuffer().append("http://").append(baseUrl).toString();
      }
      String after = baseUrl.substring(7, baseUrl.length());
      if (after.indexOf("/") == -1) {
        baseUrl = new StringBuffer().append(baseUrl).append("/").toString();
      } else if (after.indexOf("/") != after.length() - 1) {
        if (after.charAt(after.length() - 1) == '/') {
          baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
      }
    }
    if ((s = (String) GameCanvas.readSetting(40, true)) != null) {
      appName = GameCanvas.current.http.decode(s);
    }
    if ("".equals(appName)) {
      appName = null;
    }
    worker = new HttpClient();
  }

  public final void submitAction(byte action) {
    if (baseUrl == null) {
      return;
    }
    playerName = playerName.trim();
    if (playerName != null) {
      StringBuffer escaped = new StringBuffer();
      for (int i = 0; i < playerName.length(); i++) {
        char c = playerName.charAt(i);
        // Spaces, characters above 127, letters and digits pass through; others become % and two
        // zero-padded hex digits, so '&' gives %26 and a tab %09.
        if (c == ' ' || c > 127 || Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)) {
          escaped.append(c);
        } else {
          escaped.append(c < 16 ? "%0" : "%").append(Integer.toHexString(c));
        }
      }
      playerName = escaped.toString();
      // Each space is then replaced by %20, so 'Al B' becomes 'Al%20B'.
      for (int p = playerName.indexOf(' '); p != -1; p = playerName.indexOf(' ')) {
        String before = new StringBuffer().append(playerName.substring(0, p)).append("%20").toString();
        String after = "";
        if (p < playerName.length() - 1) {
          after = playerName.substring(p + 1, playerName.length());
        }
        playerName = new StringBuffer().append(before).append(after).toString();
      }
    }
    if (appName != null) {
      while (appName.indexOf(' ') != -1) {
        appName = appName.replace(' ', '_');
      }
    }
    // Action 0 adds the score, 1 sends it with add=false, and 2 sends only the app name, lives and
    // file flags.
    switch (action) {
      case 0:
        startRequest(new StringBuffer().append(baseUrl).append("?").append("add=true&ap=").append(appName).append("&n=").append(playerName).append("&s=").append(toLetters(score, encodeBase)).append("&fl=").append(lives).toString());
        break;
      case 1:
        startRequest(new StringBuffer().append(baseUrl).append("?").append("add=false&ap=").append(appName).append("&n=").append(playerName).append("&s=").append(toLetters(score, encodeBase)).append("&fl=").append(lives).toString());
        break;
      case 2:
        startRequest(new StringBuffer().append(baseUrl).append("?").append("ap=").append(appName).append("&fl=").append(lives).append("&ff=").append(fileFlags).toString());
        break;
    }
  }

  private void startRequest(String url) {
    requestUrl = url;
    if (threadStarted) {
      return;
    }
    threadStarted = true;
    new Thread(this).start();
  }

  private static String toLetters(int num, int base) {
    // Offsets the score, writes it in the given base (51 from submitAction) with the least
    // significant digit first, and maps 0-25 to A-Z and 26-50 to a-y; score 0 gives 68 = 1*51 +
    // 17, so "RB".
    long n = (num + 1) * 7 + 61;
    long p = n;
    int digits = 0;
    while (p > 0L) {
      p /= base;
      digits++;
    }
    digits--;
    int[] digitArr = new int[digits + 1];
    while (digits >= 0) {
      long mul = 1L;
      for (int i = 0; i < digits; i++) {
        mul *= base;
      }
      int d = (int) (n / mul);
      digitArr[digits] = d;
      n -= d * mul;
      digits--;
    }
    String result = "";
    for (int i = 0; i < digitArr.length; i++) {
      if (digitArr[i] > 25) {
        digitArr[i] += 6;
      }
      result = new StringBuffer().append(result).append((char) (digitArr[i] + 65)).toString();
    }
    return result;
  }

  public static int readInt(DataInputStream in) throws IOException {
    // Reads four bytes, most significant first; int multiplication wraps, so the result matches a
    // big-endian signed int.
    byte[] tmp = new byte[1];
    byte[] data = new byte[4];
    for (int i = 0; i < 4; i++) {
      in.readFully(tmp, 0, 1);
      data[i] = tmp[0];
    }
    return 65536 * 256 * (data[0] & 0xff) +
        65536 * (data[1] & 0xff) +
        256 * (data[2] & 0xff) +
        (data[3] & 0xff);
  }

  public final void run() {
    try {
      worker.clear();
      worker.url = requestUrl;
      worker.response = null;
      lastTime = System.currentTimeMillis();
      elapsed = 0L;
      new Thread(worker).start();
      while (worker.response == null && !worker.cancelled) {
        // Time counts only while the clock moves forward, so a clock set back adds nothing for
        // that interval.
        if (System.currentTimeMillis() > lastTime) {
          elapsed += System.currentTimeMillis() - lastTime;
        }
        // About 23 two-second sleeps pass before this limit is exceeded.
        if (elapsed > 45000L) {
          break;
        }
        lastTime = System.currentTimeMillis();
        Thread.sleep(2000L);
      }
      synchronized (this) {
        threadStarted = false;
        // A request asked for while this one was under way has put its own URL in requestUrl: it goes next
        if (requestUrl != worker.url) {
          startRequest(requestUrl);
        }
      }
    } catch (Exception e) {
    }

    // A follow-up request started above has set threadStarted again and now uses the worker, so it
    // is not cleared.
    if (!threadStarted) {
      worker.clear();
    }
  }
}
