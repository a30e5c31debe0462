/*
 * Starts the game: the first startApp builds the GameCanvas, later calls show that same canvas
 * again, and destroyApp clears GameCanvas.current so the canvas's animation thread stops.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameMIDlet extends MIDlet {

  private GameCanvas canvas;

  protected final void startApp() throws MIDletStateChangeException {
    if (canvas == null) {
      try {
        canvas = new GameCanvas(this);
      } catch (IOException e) {
        throw new MIDletStateChangeException(e.toString());
      }
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected final void pauseApp() {
  }

  protected final void destroyApp(boolean unconditional) {
    GameCanvas.current = null;
  }
}
