/*
 * Base for screen tasks: subclasses supply execute, submitAction and reset, may override the empty
 * input, paint and show hooks, and start with status -1.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class BaseTask {

  public byte status;

  public abstract boolean execute(Object[] params);

  public abstract void submitAction(byte action);

  public abstract void reset();

  public BaseTask() {
    status = -1;
  }

  public void onKeyPressed(int code) {
  }

  public void paint(Graphics g) {
  }

  public void onKeyReleased(int code) {
  }

  public void onPointerDragged(int pos) {
  }

  public void onShow() {
  }

  public void onCommand(Command c) {
  }

  public final synchronized void dispatchAction(byte action) {
    submitAction(action);
    // serviceRepaints blocks until the queued repaint has been painted, so the screen reflects the
    // action before this method returns.
    GameCanvas.current.repaint();
    GameCanvas.current.serviceRepaints();
  }

  public boolean isBusy() {
    return false;
  }
}
