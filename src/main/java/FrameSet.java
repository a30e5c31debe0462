/*
 * Holds a timed sequence of entries, each a run of cells drawn from frames of a ScaledFrameSet,
 * and plays it through a packed int cursor. load fills the tables, lookup gives a cursor at an
 * entry's start, resolve advances it by a time delta and finds the covering entry, and drawCells
 * draws that entry. All instances share one static scratch array.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class FrameSet {

  /**
   * Last cell index per entry, allocated only when entry and cell counts differ; otherwise entry i
   * is cell i alone and mapStart and mapEnd both return i.
   */
  private byte[] indexMap;
  private short[] cellData;
  /**
   * Cumulative end times: spans 100, 50, 200 give 100, 150, 350, and frameSpan becomes 350.
   */
  private short[] offsets;
  private int frameSpan;
  private int flags;

  /**
   * Slots 0-1 take a cell offset and slots 2-5 a bounding box, so the two uses don't overwrite
   * each other.
   */
  private static final int[] scratch = new int[6];

  private FrameSet(int entries, int cells, int mode) {
    cellData = new short[cells * 3];
    if (entries != cells) {
      indexMap = new byte[entries];
    }
    offsets = new short[entries];
    // Bits 0-1 choose how resolve treats the end of the sequence; the mode byte sits from bit 8
    // up.
    flags = (1 | (mode << 8));
  }

  private boolean hasIndexMap() {
    return indexMap != null;
  }

  public final int getCount() {
    return offsets.length;
  }

  private int mapStart(int i) {
    return hasIndexMap() && i != 0 ? (indexMap[i - 1] & 0xff) + 1 : i;
  }

  private int mapEnd(int i) {
    return hasIndexMap() ? (indexMap[i] & 0xff) : i;
  }

  public final void computeBounds(ScaledFrameSet sheet, int[] out) {
    int n = offsets.length;
    int[] tmp = scratch;
    computeFrameBounds(0, sheet, tmp);
    int left = tmp[2];
    int top = tmp[3];
    int right = tmp[4];
    int bottom = tmp[5];
    for (int i = 0; i < n; i++) {
      computeFrameBounds(i, sheet, tmp);
      left = Math.min(left, tmp[2]);
      top = Math.min(top, tmp[3]);
      right = Math.max(right, tmp[4]);
      bottom = Math.max(bottom, tmp[5]);
    }
    out[0] = left;
    out[1] = top;
    out[2] = right;
    out[3] = bottom;
  }

  private void computeFrameBounds(int i, ScaledFrameSet sheet, int[] out) {
    int start = mapStart(i) * 3;
    int end = mapEnd(i) * 3;
    int[] tmp = scratch;
    loadCellOffset(start, sheet, 0, tmp);
    // A cell's top-left is minus its stored offset; the box grows by each cell's frame width and
    // height taken from the sheet.
    int left = -tmp[0];
    int top = -tmp[1];
    int right = left;
    int bottom = top;
    for (int c = start; c <= end; c += 3) {
      short frame = cellData[c];
      loadCellOffset(c, sheet, 0, tmp);
      int x = -tmp[0];
      int y = -tmp[1];
      int xr = x + sheet.getFrameWidth(frame, 0);
      int yb = y + sheet.getFrameHeight(frame, 0);
      left = Math.min(left, x);
      top = Math.min(top, y);
      right = Math.max(right, xr);
      bottom = Math.max(bottom, yb);
    }
    out[2] = left;
    out[3] = top;
    out[4] = right;
    out[5] = bottom;
  }

  private void loadCellOffset(int idx, ScaledFrameSet sheet, int dir, int[] out) {
    int x = cellData[idx + 1];
    int y = cellData[idx + 2];
    out[0] = x;
    out[1] = y;
  }

  // Cursor encoding: [dy(16) | index(14) | direction(2)]
  private static int pack(int dy, int idx, int dir) {
    return (dy << 16) | (idx << 2) | dir;
  }

  public final int lookup(int i) {
    // With the offsets above, lookup(2) packs dy 150, index 2 and direction 1 (forward).
    int y = (i == 0) ? 0 : offsets[i - 1];
    return pack(y, i, 1);
  }

  public final int resolve(int pos, int delta) {
    int dir = pos & 3;
    int idx = (pos & 0xfffc) >>> 2;
    int dy = pos >>> 16;
    switch (dir) {
      case 1: dy += delta; break;
      case 2: dy -= delta; break;
    }
    switch (flags & 3) {
      case 0:
        if (dy >= frameSpan || dy <= 0) {
          dir = 0;
        }
        break;
      // Past the total span, time wraps once and the scan restarts at entry 0: dy 400 becomes 50.
      case 1:
        if (dy >= frameSpan) {
          dy -= frameSpan;
          idx = 0;
        }
        break;
      case 2:
        if (dy < 0) {
          dir = 1;
        } else if (dy >= frameSpan) {
          dir = 2;
        }
        break;
    }
    switch (dir) {
      case 1: {
        int max = offsets.length - 1;
        // Stops at the first entry ending after dy: from index 0, dy 120 passes 100 but not 150,
        // giving index 1.
        while (idx < max && dy >= offsets[idx]) {
          idx++;
        }
        break;
      }
      case 2: {
        while (idx > 0 && dy < offsets[idx - 1]) {
          idx--;
        }
        break;
      }
    }
    return pack(dy, idx, dir);
  }

  public final void drawCells(int pos, ScaledFrameSet sheet, int ox, int oy) {
    int idx = (pos & 0xfffc) >>> 2;
    int start = mapStart(idx);
    int last = mapEnd(idx);
    int i = start * 3;
    int iEnd = last * 3;
    int dir = 0;
    int[] tmp = scratch;
    while (i <= iEnd) {
      loadCellOffset(i, sheet, dir, tmp);
      sheet.drawFrame(cellData[i], dir, ox - tmp[0], oy - tmp[1]);
      i += 3;
    }
  }

  public static FrameSet load(int idx) throws IOException {
    // Layout: mode, entry count and cell count as bytes; per entry a short span and a cell count
    // byte, then per cell a frame byte and dx, dy shorts.
    DataInputStream in = Engine.openResource(idx);
    int mode = in.readUnsignedByte();
    int count = in.readUnsignedByte();
    int cellCount = in.readUnsignedByte();
    FrameSet set = new FrameSet(count, cellCount, mode);
    int ci = 0;
    for (int i = 0; i < count; i++) {
      int span = in.readShort();
      int n = in.readUnsignedByte();
      for (int j = 0; j < n; j++) {
        int frame = in.readUnsignedByte();
        int dx = in.readShort();
        int dy = in.readShort();
        // Each cell is stored as three shorts: frame, dx, dy
        int base = ci * 3;
        set.cellData[base] = (short) frame;
        set.cellData[base + 1] = (short) dx;
        set.cellData[base + 2] = (short) dy;
        if (set.indexMap != null) {
          // Rewritten for each cell, so it ends as the entry's last cell index.
          set.indexMap[i] = (byte) ci;
        }
        // Only the first cell of an entry sets its end time and adds its span to frameSpan.
        if (set.offsets[i] == 0) {
          set.offsets[i] = (short) (i == 0 ? span : set.offsets[i - 1] + span);
          set.frameSpan += span;
        }
        ci++;
      }
    }
    in.close();
    return set;
  }
}
