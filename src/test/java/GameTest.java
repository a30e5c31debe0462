/*
 * Runs the game's MIDlet headless and drives its high-score form directly, checking the exact
 * requests the uploader sends to a local HTTP server and the URL it passes to the platform. It
 * also loads the animation and the sprite sheet on their own to check frame timing, scaling and
 * transparency. The queues are shared across tests, emptied before each one and read with a 5 s
 * timeout, so a missing request shows up as null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

// Starts the real MIDlet headless in MicroEmulator, with a jad whose high-score server is a recorder here
public class GameTest {

  static final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
  static final BlockingQueue<String> platformRequests = new LinkedBlockingQueue<String>();
  static String host;

  @BeforeClass
  public static void startGame() throws Exception {
    // Port 0 lets the system pick a free port, which is read back into host below.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      requests.add(exchange.getRequestURI().toString());
      // A player named Slow is never answered
      if (!exchange.getRequestURI().toString().contains("n=Slow")) {
        // Each answered request gets a one-byte body, "1".
        exchange.sendResponseHeaders(200, 1);
        exchange.getResponseBody().write('1');
        exchange.close();
      }
    });
    server.start();
    host = "127.0.0.1:" + server.getAddress().getPort();
    // The emulator reports a platformRequest as a message; its text is collected for the More
    // games test.
    Message.addListener((level, title, text, thrown) -> platformRequests.add(text));
    // Given without a scheme; serverUrlKeepsItsScheme checks a URL that has one.
    start(host + "/scores/");
  }

  // Starts the game anew with setting 51 as given
  static void start(String serverUrl) throws Exception {
    File jad = File.createTempFile("game", ".jad");
    jad.deleteOnExit();
    try (FileWriter out = new FileWriter(jad)) {
      // Keys 40, 50 and 51 are the game name, the More games link and the server URL, as the
      // assertions show: the name arrives as ap=Orange_World and the link as .../more games.
      out.write("MIDlet-Name: Orange World\nMIDlet-Vendor: Orange World\nMIDlet-Version: 1.0\n"
          + "MIDlet-1: Orange World, , GameMIDlet\n"
          + "40: Orange%20World\n50: http://" + host + "/more%20games\n51: " + serverUrl + "\n");
    }
    // Cleared so that the wait below sees the new canvas, not the previous one; the wait polls up
    // to 100 times at 100 ms, about 10 s.
    GameCanvas.current = null;
    Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "GameMIDlet"});
    for (int i = 0; i < 100 && GameCanvas.current == null; i++) {
      Thread.sleep(100);
    }
  }

  // Display.setCurrent takes effect on the emulator's event thread
  static boolean shown(Displayable screen) throws InterruptedException {
    // Up to 50 checks, 100 ms apart.
    for (int i = 0; i < 50 && !screen.isShown(); i++) {
      Thread.sleep(100);
    }
    return screen.isShown();
  }

  @Before
  public void clear() {
    requests.clear();
    platformRequests.clear();
  }

  // What a user types into the high-score form and chooses there
  static String choose(int command, String name, String score, String lives) throws Exception {
    GameCanvas canvas = GameCanvas.current;
    // Opens the form, types, chooses and goes back as a user would; the result is the first
    // request the server saw within 5 s, or null.
    canvas.commandAction(canvas.highScore, canvas);
    canvas.name.setString(name);
    canvas.score.setString(score);
    canvas.lives.setString(lives);
    canvas.commandAction(canvas.uploadCommands[command], canvas.form);
    canvas.commandAction(canvas.back, canvas.form);
    return requests.poll(5, TimeUnit.SECONDS);
  }

  @Test
  public void startShowsTheCanvasWithTheHighScoreForm() throws Exception {
    GameCanvas canvas = GameCanvas.current;
    assertTrue(shown(canvas));
    canvas.commandAction(canvas.highScore, canvas);
    assertTrue(shown(canvas.form));
    canvas.commandAction(canvas.back, canvas.form);
    assertTrue(shown(canvas));
  }

  // The score goes as base-51 letters of (score + 1) * 7 + 61, least significant first: 1234 is kRD
  @Test
  public void submitAddsTheScore() throws Exception {
    // The name's surrounding spaces are dropped and the inner one is escaped as %20.
    assertEquals("/scores?add=true&ap=Orange_World&n=Ann%20Lee&s=kRD&fl=3", choose(0, " Ann Lee ", "1234", "3"));
  }

  // An uploader that gave up on an answer after 45 s sends the next request it is given
  @Test
  public void submitGoesAfterAnUnansweredOne() throws Exception {
    ScoreUploader uploader = new ScoreUploader();
    uploader.execute(new Object[] {new Integer(0), "Slow", new Integer(1234), new Integer(3)});
    assertEquals("/scores?add=true&ap=Orange_World&n=Slow&s=kRD&fl=3", requests.poll(5, TimeUnit.SECONDS));
    // 48 s is past the 45 s limit, so the first request has been given up on before the second is
    // sent.
    Thread.sleep(48000);
    uploader.execute(new Object[] {new Integer(0), "Ann", new Integer(1234), new Integer(3)});
    assertEquals("/scores?add=true&ap=Orange_World&n=Ann&s=kRD&fl=3", requests.poll(5, TimeUnit.SECONDS));
  }

  // An emptied score counts as 0, sent as RB
  @Test
  public void checkRankDoesNotAdd() throws Exception {
    // 0 gives (0 + 1) * 7 + 61 = 68 = 17 + 1 * 51, so the digits are R and B.
    assertEquals("/scores?add=false&ap=Orange_World&n=Bob&s=RB&fl=2", choose(1, "Bob", "", "2"));
  }

  @Test
  public void tableAsksForTheGamesTable() throws Exception {
    // A table request carries neither name nor score, only the lives as fl, plus ff=0.
    assertEquals("/scores?ap=Orange_World&fl=5&ff=0", choose(2, "Bob", "10", "5"));
  }

  @Test
  public void moreGamesOpensTheDecodedWebLink() throws Exception {
    // More games sends no HTTP request, so choose waits its full 5 s and returns null.
    assertNull(choose(3, "Bob", "10", "5"));
    assertEquals("MIDlet requests that the device handle the following URL: http://" + host + "/more games",
        platformRequests.poll(5, TimeUnit.SECONDS));
  }

  @Test
  public void serverUrlKeepsItsScheme() throws Exception {
    try {
      start("http://" + host);
      assertEquals("/?ap=Orange_World&fl=1&ff=0", choose(2, "Bob", "1", "1"));
    } finally {
      // Restarted with the usual URL so that later tests see the same settings whatever order they
      // run in.
      start(host + "/scores/");
    }
  }

  static int frame(int position) {
    // Keeps bits 2 to 15 and shifts them down to give the frame number: position 6 gives 1.
    return (position & 0xfffc) >>> 2;
  }

  // coords.bin: frames of 300, 300 and 400 ms, looping
  @Test
  public void animationWalksTheFramesBySpanAndWraps() throws Exception {
    FrameSet animation = FrameSet.load(4);
    int start = animation.lookup(0);
    // From frame 0, 299 ms stays on it and 300 ms reaches frame 1; 400 ms from frame 2 wraps to
    // frame 0.
    assertEquals(0, frame(animation.resolve(start, 299)));
    assertEquals(1, frame(animation.resolve(start, 300)));
    assertEquals(2, frame(animation.resolve(animation.resolve(start, 300), 300)));
    assertEquals(0, frame(animation.resolve(animation.lookup(2), 400)));
  }

  @Test
  public void canvasPaintsTheAnimationAtTheCentre() {
    GameCanvas canvas = GameCanvas.current;
    int w = canvas.getWidth();
    int h = canvas.getHeight();
    Image image = Image.createImage(w, h);
    canvas.paint(image.getGraphics());
    int[] row = new int[64];
    // A 64-pixel row through the centre passes if any pixel differs from its first one, meaning
    // something besides the background was drawn there.
    image.getRGB(row, 0, 64, w / 2 - 32, h / 2, 64, 1);
    int background = row[0];
    boolean drawn = false;
    for (int i = 0; i < row.length; i++) {
      drawn |= row[i] != background;
    }
    assertTrue(drawn);
  }

  static int drawn(Runnable draw) {
    Image image = Image.createImage(32, 32);
    Engine.graphics = image.getGraphics();
    draw.run();
    int[] pixels = new int[32 * 32];
    image.getRGB(pixels, 0, 32, 0, 0, 32, 32);
    // The hash of all 1024 pixels represents the drawing, so two draws can be compared as ints.
    return Arrays.hashCode(pixels);
  }

  // roadtextures.bin: three 32x32 frames of OrangeWorld.png, a disc first
  @Test
  public void spritesScaleForDistanceWithTransparentBackgrounds() throws Exception {
    ScaledFrameSet sheet = new ScaledFrameSet();
    sheet.loadSheet(37);
    sheet.buildFrames(0, 0, 4, 32768);
    // Built from frame 0 into slot 1 with three steps and a last argument of 10; its steps 1 and 2
    // are expected below to be one shared Image.
    sheet.buildFrames(1, 0, 3, 10);
    // Step 1 is half of 32 and step 3 a quarter: 16 and 8.
    assertEquals(16, sheet.getFrameWidth(0, 1));
    assertEquals(8, sheet.getFrameHeight(0, 3));
    assertSame(sheet.frames[1][1], sheet.frames[1][2]);
    int[] pixels = new int[32 * 32];
    sheet.frames[0][0].getRGB(pixels, 0, 32, 0, 0, 32, 32);
    // The corner pixel has alpha 0, and the disc's centre is opaque orange.
    assertEquals(0, pixels[0] >>> 24);
    assertEquals(0xffff8c00, pixels[16 * 32 + 16]);
    // Steps 0 and 1 are 32 and 16 high: the smallest frame at least that high
    assertEquals(drawn(() -> sheet.drawFrame(0, 1, 0, 0)), drawn(() -> sheet.drawFrameForHeight(0, 16, 0, 0, 20)));
    // 17 is higher than step 1's 16, so the full-size step 0 is drawn.
    assertEquals(drawn(() -> sheet.drawFrame(0, 0, 0, 0)), drawn(() -> sheet.drawFrameForHeight(0, 17, 0, 0, 20)));
  }
}
