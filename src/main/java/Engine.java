import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Engine {

  public static Graphics graphics;

  // Resources are read from the jar's root; no code here reads the .mbf archives
  private static String path(int idx) {
    return ResourceNames.archivePaths[0] + ResourceNames.resourceNames[idx];
  }

  /**
   * A missing resource gives a null stream here, so the failure shows only at the first read.
   */
  public static DataInputStream openResource(int idx) {
    return new DataInputStream(Engine.class.getResourceAsStream(path(idx)));
  }

  /**
   * One unsigned byte per index, so indexes run from 0 to 255.
   */
  public static int readImageIndex(DataInputStream in) throws IOException {
    return in.readUnsignedByte();
  }

  public static Image loadImage(int idx) throws IOException {
    return Image.createImage(path(idx));
  }
}
