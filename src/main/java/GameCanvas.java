/*
 * Shows an animation centred on a blue screen with shrinking copies of a sprite along the bottom,
 * plus a high-score form whose four upload commands each pass the entered name, score and lives to
 * a new ScoreUploader. The constructor loads the sprite sheet and the animation and registers the
 * commands. It then starts a thread that advances the animation and repaints until current no
 * longer points at this canvas. The static current field is what readSetting uses, so a canvas
 * must be built before any setting is read.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements CommandListener, Runnable {

  public static GameCanvas current;
  public static int sessionToken;
  public HttpClient http = new HttpClient();

  // Frames of roadtextures.bin, each built in the slot of its own number
  private static final int SHEET_FRAMES = 3;
  // Scale steps a frame is built in: step i is 1 / (i + 1) of the full size
  private static final int STEPS = 4;

  private final MIDlet midlet;
  private final ScaledFrameSet sprites = new ScaledFrameSet();
  private final FrameSet animation;
  private final int[] bounds = new int[4];
  private int position;

  final Command highScore = new Command("High score", Command.SCREEN, 1);
  final Command back = new Command("Back", Command.BACK, 1);
  // In ScoreUploader's command order
  final Command[] uploadCommands = {
    new Command("Submit", Command.SCREEN, 1),
    new Command("Check rank", Command.SCREEN, 2),
    new Command("Table", Command.SCREEN, 3),
    new Command("More games", Command.SCREEN, 4)
  };
  final TextField name = new TextField("Name", "", 20, TextField.ANY);
  final TextField score = new TextField("Score", "", 9, TextField.NUMERIC);
  final TextField lives = new TextField("Lives", "", 2, TextField.NUMERIC);
  final Form form = new Form("High score", new Item[] {name, score, lives});

  public GameCanvas(MIDlet m) throws IOException {
    // Set before the thread starts at the end of the constructor, since the run loop exits as soon
    // as current differs from this canvas.
    current = this;
    midlet = m;
    sprites.loadSheet(37);
    for (int i = 0; i < SHEET_FRAMES; i++) {
      sprites.buildFrames(i, i, STEPS, 32768);
    }
    sprites.clear();
    animation = FrameSet.load(4);
    animation.computeBounds(sprites, bounds);
    position = animation.lookup(0);
    addCommand(highScore);
    setCommandListener(this);
    for (int i = 0; i < uploadCommands.length; i++) {
      form.addCommand(uploadCommands[i]);
    }
    form.addCommand(back);
    form.setCommandListener(this);
    new Thread(this).start();
  }

  public static Object readSetting(int id, boolean flag) {
    // The id is read as a JAD or manifest property under its decimal text, so 51 reads the "51"
    // entry; flag is not used.
    return current.midlet.getAppProperty(String.valueOf(id));
  }

  public final String lookupString(Object key) {
    // Null stays null; otherwise %XX escapes become characters, so "Orange%20World" becomes
    // "Orange World".
    return key == null ? null : http.decode((String) key);
  }

  public final void openUrl(String url) throws ConnectionNotFoundException {
    midlet.platformRequest(url);
  }

  public final void commandAction(Command c, Displayable d) {
    // The index passed to ScoreUploader is the command's position in uploadCommands, so reordering
    // that array changes which action each command runs.
    if (c == highScore) {
      Display.getDisplay(midlet).setCurrent(form);
    } else if (c == back) {
      Display.getDisplay(midlet).setCurrent(this);
    }
    for (int i = 0; i < uploadCommands.length; i++) {
      if (c == uploadCommands[i]) {
        new ScoreUploader().execute(new Object[] {new Integer(i), name.getString(), new Integer(number(score)), new Integer(number(lives))});
      }
    }
  }

  private static int number(TextField field) {
    // An empty field counts as 0, as an emptied score does in the tests; otherwise the digits are
    // parsed.
    return field.size() == 0 ? 0 : Integer.parseInt(field.getString());
  }

  protected final void paint(Graphics g) {
    // Published before drawing; the tests also set this field before calling ScaledFrameSet's draw
    // methods.
    Engine.graphics = g;
    int w = getWidth();
    int h = getHeight();
    g.setColor(0x204080);
    g.fillRect(0, 0, w, h);
    animation.drawCells(position, sprites, (w - bounds[0] - bounds[2]) / 2, (h - bounds[1] - bounds[3]) / 2);
    // Frame 0 along the bottom, shrinking with distance
    int full = sprites.getFrameHeight(0, 0);
    for (int i = 0; i < STEPS; i++) {
      sprites.drawFrameForHeight(0, full / (i + 1), w * (2 * i + 1) / (2 * STEPS), h, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }

  // Advances the animation by the milliseconds elapsed, until the MIDlet is destroyed
  public final void run() {
    long last = System.currentTimeMillis();
    // Ends once destroyApp clears current or a newer canvas replaces it.
    while (current == this) {
      try {
        Thread.sleep(40L);
      } catch (InterruptedException e) {
      }
      long now = System.currentTimeMillis();
      // The measured gap, not the 40 ms sleep, goes to resolve, so a late wake-up still moves the
      // animation by the true time elapsed.
      position = animation.resolve(position, (int) (now - last));
      last = now;
      repaint();
    }
  }
}
