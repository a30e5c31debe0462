import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledFrameSet
{
    public ScaledFrameSet()
    {
        frames = new Image[20][];
    }

    public ScaledFrameSet(int i)
    {
        frames = new Image[i][];
    }

    public final int getFrameCount(int i)
    {
        return frames[i].length;
    }

    public final int getFrameHeight(int i, int j)
    {
        return frames[i][j].getHeight();
    }

    public final int getFrameWidth(int i, int j)
    {
        return frames[i][j].getWidth();
    }

    public final void loadSheet(int i)
    {
        try
        {
            DataInputStream datainputstream;
            int j = Engine.readImageIndex(datainputstream = Engine.openResource(i));
            int k = datainputstream.readUnsignedByte();
            int l = 0;
            frameRects = new short[k << 2];
            for(int i1 = 0; i1 < k; i1++)
            {
                frameRects[i1 << 2] = datainputstream.readShort();
                frameRects[(i1 << 2) + 1] = datainputstream.readShort();
                frameRects[(i1 << 2) + 2] = datainputstream.readShort();
                frameRects[(i1 << 2) + 3] = datainputstream.readShort();
                if(frameRects[(i1 << 2) + 2] * frameRects[(i1 << 2) + 3] > frameRects[(l << 2) + 2] * frameRects[(l << 2) + 3])
                    l = i1;
            }

            datainputstream.close();
            Image image = Engine.loadImage(j);
            pixels = new int[image.getWidth() * image.getHeight()];
            pixelWidth = image.getWidth();
            int width = image.getWidth();
            int height = image.getHeight();
            int size = width * height;
            int ai[] = new int[size];
            int ai1[] = new int[size];
            // Render the sheet over black and over white; pixels that take the background colour both times are transparent.
            Image canvas = Image.createImage(width, height);
            Graphics graphics = canvas.getGraphics();
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(image, 0, 0, 20);
            canvas.getRGB(ai, 0, width, 0, 0, width, height);
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(image, 0, 0, 20);
            canvas.getRGB(ai1, 0, width, 0, 0, width, height);
            int ai2[] = new int[size];
            image.getRGB(ai2, 0, width, 0, 0, width, height);
            for(int j1 = 0; j1 < size; j1++)
                if((ai[j1] & 0xffffff) == 0 && (ai1[j1] & 0xffffff) == 0xffffff)
                    ai2[j1] = 0;

            pixels = ai2;
            scaleBuffer = new int[frameRects[(l << 2) + 2] * frameRects[(l << 2) + 3]];
        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    public final void clear()
    {
        frameRects = null;
        pixels = null;
        scaleBuffer = null;
    }

    public final void buildFrames(int i, int j, int k, int l)
    {
        int i1 = frameRects[(j << 2) + 0];
        int j1 = frameRects[(j << 2) + 1];
        int k1 = frameRects[(j << 2) + 2];
        int l1 = frameRects[(j << 2) + 3];
        frames[i] = new Image[k];
        for(int i2 = 0; i2 < k; i2++)
        {
            // Scale factor in 15-bit fixed point, shrinking with each step.
            int j2 = 0x40000000 / (32768 + i2 * l);
            int k2 = (frameRects[(j << 2) + 2] * j2) >> 15;
            int l2 = (frameRects[(j << 2) + 3] * j2) >> 15;
            if(k2 == 0)
                k2 = 1;
            if(l2 == 0)
                l2 = 1;
            if(i2 > 0 && frames[i][i2 - 1].getWidth() == k2 && frames[i][i2 - 1].getHeight() == l2)
            {
                frames[i][i2] = frames[i][i2 - 1];
                continue;
            }
            scaleNearest(i1, j1, k1, l1, k2, l2);
            frames[i][i2] = Image.createRGBImage(scaleBuffer, k2, l2, true);
        }

    }

    public final void drawFrameForHeight(int i, int j, int k, int l, int i1)
    {
        if(j <= 0)
            return;
        Image aimage[] = frames[i];
        for(i = aimage.length - 1; i > 0; i--)
            if(aimage[i].getHeight() >= j)
                break;

        Engine.graphics.drawImage(aimage[i], k, l, i1);
    }

    public final void drawFrame(int i, int j, int k, int l)
    {
        Engine.graphics.drawImage(frames[i][j], k, l, 20);
    }

    private void scaleNearest(int i, int j, int k, int l, int i1, int j1)
    {
        int k1 = (k << 15) / i1;
        int l1 = (l << 15) / j1;
        int i2 = (k1 >> 1) + (i << 15);
        int j2 = (l1 >> 1) + (j << 15);
        int k2 = 0;
        for(int l2 = 0; l2 < j1; l2++)
        {
            int i3 = (j2 >> 15) * pixelWidth;
            int j3 = i2;
            for(int k3 = 0; k3 < i1; k3++)
            {
                scaleBuffer[k2 + k3] = pixels[i3 + (j3 >> 15)];
                j3 += k1;
            }

            j2 += l1;
            k2 += i1;
        }

    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    private int[] pixels;
    private int pixelWidth;
    private int scaleBuffer[];
    private short frameRects[];
    Image frames[][];
}
