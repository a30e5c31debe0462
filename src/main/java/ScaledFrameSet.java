/*
 * Loads a sprite sheet of frame rectangles from a resource and makes its background pixels
 * transparent. It then builds, for each slot, a series of ever smaller nearest-neighbour scaled
 * copies of one rectangle. loadSheet must run before buildFrames, because buildFrames and
 * scaleNearest read the shared pixels, pixelWidth, frameRects and scaleBuffer fields. clear
 * releases those buffers but keeps the frames already built. The draw methods pick one step from a
 * slot and draw it through Engine.graphics.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledFrameSet
{
    public ScaledFrameSet()
    {
        frames = new Image[20][];
    }

    public ScaledFrameSet(int slots)
    {
        frames = new Image[slots][];
    }

    public final int getFrameCount(int slot)
    {
        return frames[slot].length;
    }

    public final int getFrameHeight(int slot, int step)
    {
        return frames[slot][step].getHeight();
    }

    public final int getFrameWidth(int slot, int step)
    {
        return frames[slot][step].getWidth();
    }

    public final void loadSheet(int resource) throws IOException
    {
        DataInputStream in = Engine.openResource(resource);
        int imageIndex = Engine.readImageIndex(in);
        int count = in.readUnsignedByte();
        int largest = 0;
        // Each rectangle takes four shorts (x, y, width, height), so rectangle r starts at index r
        // << 2; rectangle 3 starts at 12.
        frameRects = new short[count << 2];
        for(int rect = 0; rect < count; rect++)
        {
            frameRects[rect << 2] = in.readShort();
            frameRects[(rect << 2) + 1] = in.readShort();
            frameRects[(rect << 2) + 2] = in.readShort();
            frameRects[(rect << 2) + 3] = in.readShort();
            // Keeps the rectangle with the largest area so that scaleBuffer can hold any rectangle
            // drawn at scale 1.0 or below.
            if(frameRects[(rect << 2) + 2] * frameRects[(rect << 2) + 3] > frameRects[(largest << 2) + 2] * frameRects[(largest << 2) + 3])
                largest = rect;
        }

        in.close();
        Image image = Engine.loadImage(imageIndex);
        // Row stride used by scaleNearest to index the flat pixels array.
        pixelWidth = image.getWidth();
        int width = image.getWidth();
        int height = image.getHeight();
        int size = width * height;
        int overBlack[] = new int[size];
        int overWhite[] = new int[size];
        // Render the sheet over black and over white; pixels that take the background colour both times are transparent.
        Image canvas = Image.createImage(width, height);
        Graphics graphics = canvas.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        canvas.getRGB(overBlack, 0, width, 0, 0, width, height);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, width, height);
        graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        canvas.getRGB(overWhite, 0, width, 0, 0, width, height);
        int rgb[] = new int[size];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        for(int p = 0; p < size; p++)
            if((overBlack[p] & 0xffffff) == 0 && (overWhite[p] & 0xffffff) == 0xffffff)
                rgb[p] = 0;

        pixels = rgb;
        scaleBuffer = new int[frameRects[(largest << 2) + 2] * frameRects[(largest << 2) + 3]];
    }

    public final void clear()
    {
        frameRects = null;
        pixels = null;
        scaleBuffer = null;
    }

    public final void buildFrames(int slot, int rect, int steps, int shrink)
    {
        int x = frameRects[rect << 2];
        int y = frameRects[(rect << 2) + 1];
        int width = frameRects[(rect << 2) + 2];
        int height = frameRects[(rect << 2) + 3];
        frames[slot] = new Image[steps];
        for(int step = 0; step < steps; step++)
        {
            // Scale factor in 15-bit fixed point, shrinking with each step.
            int scale = 0x40000000 / (32768 + step * shrink);
            int scaledWidth = (width * scale) >> 15;
            int scaledHeight = (height * scale) >> 15;
            // Clamping to at least 1 also keeps scaleNearest from dividing by zero.
            if(scaledWidth == 0)
                scaledWidth = 1;
            if(scaledHeight == 0)
                scaledHeight = 1;
            // When the size has not changed, the previous Image object is shared instead of
            // sampling and creating it again.
            if(step > 0 && frames[slot][step - 1].getWidth() == scaledWidth && frames[slot][step - 1].getHeight() == scaledHeight)
            {
                frames[slot][step] = frames[slot][step - 1];
                continue;
            }
            scaleNearest(x, y, width, height, scaledWidth, scaledHeight);
            // Reads only the first scaledWidth * scaledHeight entries of scaleBuffer, which
            // scaleNearest packs row by row.
            frames[slot][step] = Image.createRGBImage(scaleBuffer, scaledWidth, scaledHeight, true);
        }

    }

    public final void drawFrameForHeight(int slot, int height, int x, int y, int anchor)
    {
        // A zero or negative height draws nothing.
        if(height <= 0)
            return;
        Image steps[] = frames[slot];
        int step;
        // Walks from the last step toward step 0 and stops at the first frame at least height
        // tall; if none qualifies, step 0 is drawn.
        for(step = steps.length - 1; step > 0; step--)
            if(steps[step].getHeight() >= height)
                break;

        Engine.graphics.drawImage(steps[step], x, y, anchor);
    }

    public final void drawFrame(int slot, int step, int x, int y)
    {
        Engine.graphics.drawImage(frames[slot][step], x, y, Graphics.TOP | Graphics.LEFT);
    }

    private void scaleNearest(int srcX, int srcY, int srcWidth, int srcHeight, int width, int height)
    {
        // The source distance per output pixel, in 15-bit fixed point.
        int stepX = (srcWidth << 15) / width;
        int stepY = (srcHeight << 15) / height;
        // The half-step offset samples the centre of each source cell. With srcWidth 40 and width
        // 20, stepX is 2 << 15, so column 0 reads source column srcX + 1.
        int startX = (stepX >> 1) + (srcX << 15);
        int sy = (stepY >> 1) + (srcY << 15);
        int out = 0;
        for(int row = 0; row < height; row++)
        {
            // Uses the sheet width, not the rectangle width, because pixels holds the whole sheet.
            int rowStart = (sy >> 15) * pixelWidth;
            int sx = startX;
            for(int col = 0; col < width; col++)
            {
                scaleBuffer[out + col] = pixels[rowStart + (sx >> 15)];
                sx += stepX;
            }

            sy += stepY;
            out += width;
        }

    }

    private int[] pixels;
    private int pixelWidth;
    private int scaleBuffer[];
    private short frameRects[];
    Image frames[][];
}
