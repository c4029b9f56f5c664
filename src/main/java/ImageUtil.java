/*
 * Collects drawing and loading helpers for a MIDP game canvas: it loads images, draws text, tiles
 * and windows of images under clip rectangles, picks random indices and tests rectangle overlap.
 * It also reads length-prefixed resources and patches a PNG's palette chunk before decoding, so
 * one image can be recoloured by different palette files. The owner canvas supplies the icon and
 * front image arrays that loadTiles mirrors and drawTile matches against, as well as the static
 * camera offsets used by drawClippedImageOffset. loadTiles must run before drawTile.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageUtil {
    GameCanvas owner;
    Image tiles[] = new Image[40];
    Image mirroredIcon3;
    Image mirroredIcon4;
    Image mirroredIcon7;
    Image mirroredIcon8;
    Image mirroredFront2;
    Image mirroredFront3;
    Image mirroredFront6;
    Image mirroredFront9;
    Image mirroredFront12;

    public ImageUtil(GameCanvas owner) {
        this.owner = owner;
        System.out.println("MyUtil()");
    }

    /**
     * Returns null instead of throwing when the resource is missing or cannot be decoded, so
     * callers must check the result.
     */
    public Image loadImage(String imgPath) {
        Image img = null;

        try {
            img = Image.createImage(imgPath);
        } catch (Exception e) {
            System.out.println("Load " + imgPath + "Error! Please check!");
            e.printStackTrace();

            return null;
        }

        return img;
    }

    public void drawString(Graphics g, String str, int x, int y, int color) {
        // Resets the clip first so that a clip left by an earlier clipped draw does not cut off
        // the text.
        setClipScreen(g);

        g.setColor(color);
        g.drawString(str, x, y, 0);
    }

    public int randomIndex(int bound) {
        Random random = new Random();

        if (bound == 0) {
            return 0;
        } else {
            // The remainder can be negative, so abs keeps the result in 0 to |bound| - 1. A
            // zero argument returns 0 above, which avoids division by zero.
            return Math.abs(random.nextInt() % bound);
        }
    }

    /**
     * Must run after the owner's iconImgs and frontImgs are filled and before drawTile. Each
     * source must be at least 18x18, or createImage throws.
     */
    public void loadTiles() {
        // Each tile is the top-left 18x18 region of its source, mirrored.
        mirroredIcon3 = Image.createImage(owner.iconImgs[3], 0, 0, 18, 18, Sprite.TRANS_MIRROR);
        mirroredIcon4 = Image.createImage(owner.iconImgs[4], 0, 0, 18, 18, Sprite.TRANS_MIRROR);
        mirroredIcon7 = Image.createImage(owner.iconImgs[7], 0, 0, 18, 18, Sprite.TRANS_MIRROR);
        mirroredIcon8 = Image.createImage(owner.iconImgs[8], 0, 0, 18, 18, Sprite.TRANS_MIRROR);

        mirroredFront2 = Image.createImage(owner.frontImgs[2], 0, 0, 18, 18, Sprite.TRANS_MIRROR);
        mirroredFront3 = Image.createImage(owner.frontImgs[3], 0, 0, 18, 18, Sprite.TRANS_MIRROR);
        mirroredFront6 = Image.createImage(owner.frontImgs[6], 0, 0, 18, 18, Sprite.TRANS_MIRROR);
        mirroredFront9 = Image.createImage(owner.frontImgs[9], 0, 0, 18, 18, Sprite.TRANS_MIRROR);
        mirroredFront12 = Image.createImage(owner.frontImgs[12], 0, 0, 18, 18, Sprite.TRANS_MIRROR);
    }

    public void drawTile(Graphics g, Image img, int x, int y) {
        // Matches by reference identity against the owner's source images and draws the prebuilt
        // mirrored copy instead. Any other image draws nothing.
        if (img == owner.iconImgs[3]) {
            g.drawImage(this.mirroredIcon3, x, y, 0);
        } else if (img == owner.iconImgs[4]) {
            g.drawImage(this.mirroredIcon4, x, y, 0);
        } else if (img == owner.iconImgs[7]) {
            g.drawImage(this.mirroredIcon7, x, y, 0);
        } else if (img == owner.iconImgs[8]) {
            g.drawImage(this.mirroredIcon8, x, y, 0);
        } else if (img == owner.frontImgs[2]) {
            g.drawImage(this.mirroredFront2, x, y, 0);
        } else if (img == owner.frontImgs[3]) {
            g.drawImage(this.mirroredFront3, x, y, 0);
        } else if (img == owner.frontImgs[6]) {
            g.drawImage(this.mirroredFront6, x, y, 0);
        } else if (img == owner.frontImgs[9]) {
            g.drawImage(this.mirroredFront9, x, y, 0);
        } else if (img == owner.frontImgs[12]) {
            g.drawImage(this.mirroredFront12, x, y, 0);
        }
    }

    public void drawScaledImage(javax.microedition.lcdui.Graphics g,
                                javax.microedition.lcdui.Image img, int x, int y, int transType) {
        // Builds a new transformed copy of the whole image on every call rather than scaling it,
        // then draws it with anchor 0, which MIDP treats as top-left.
        int srcWidth = img.getWidth();
        int srcHeight = img.getHeight();
        g.drawImage(javax.microedition.lcdui.Image.createImage(img, 0, 0, srcWidth, srcHeight, transType), x, y, 0);

    }

    // Resets the clip to the whole screen
    public void setClipScreen(Graphics g) {
        g.setClip(0, 0, 176, 208);

    }

    public void drawClippedImageOffset(javax.microedition.lcdui.Graphics g,
                                       javax.microedition.lcdui.Image img,
                                       int x,
                                       int y,
                                       int clipWidth,
                                       int clipHeight,
                                       int shiftX,
                                       int shiftY) {
        // Subtracts the camera offset to turn world coordinates into screen ones and clips to a
        // window there. It then draws the image shifted up and left so only part of it shows. For
        // x 100, cameraX 40, shiftX 36 and clipWidth 18, the clip starts at 60 and the image at
        // 24, exposing image columns 36 to 53.
        int clipX = x - GameCanvas.cameraX;
        g.setClip(clipX, y - GameCanvas.cameraY, clipWidth, clipHeight);
        int drawX = x - GameCanvas.cameraX - shiftX;
        g.drawImage(img, drawX, y - GameCanvas.cameraY - shiftY, 0);

    }

    public void drawPlaceholder(javax.microedition.lcdui.Graphics g,
                                javax.microedition.lcdui.Image img,
                                int x,
                                int y,
                                int clipWidth,
                                int clipHeight,
                                int shiftX,
                                int shiftY) {
    }

    public void drawClippedImage(javax.microedition.lcdui.Graphics g, javax.microedition.lcdui.Image img, int x, int y,
                                 int clipWidth, int clipHeight, int shiftX, int shiftY) {
        // Same windowing as drawClippedImageOffset, but in screen coordinates with no camera
        // offset.
        g.setClip(x, y, clipWidth, clipHeight);

        g.drawImage(img, x - shiftX, y - shiftY, 0);
    }

    /**
     * Hold the buffers from the most recent loadPalettedImage call.
     */
    byte[] imageData = null;
    byte[] paletteData = null;

    // Reads a resource prefixed with a 4-byte big-endian length
    public byte[] readResource(String res) {
        byte data[] = null;

        InputStream is = this.getClass().getResourceAsStream("/" + res);

        int length = 0;

        int n = 0;

        try {
            byte[] bytes = new byte[4];
            // Builds the length from the four prefix bytes, most significant first, masking each
            // to 0 to 255; bytes 00 00 01 02 give 258.
            is.read(bytes);
            for (int j = 0; j < 4; ++j) {
                int k = bytes[j] & 0xff;
                length = length * 256 + k;
            }
            data = new byte[length];
            // read may return fewer bytes than requested, so this loops until the buffer is full.
            while (n < length) {
                n += is.read(data, n, length - n);

            }
            is.close();
        } catch (Exception e) {
            // Any failure, including a missing resource that leaves the stream null, ends here and
            // makes the method return null.
            System.out.println("eeeeeeeee");
            data = null;
        }

        return data;
    }

    // Walks the PNG chunks and overwrites the PLTE chunk data with the palette bytes
    public void injectPalette(byte[] png, byte[] palette) {
        // Starts after the 8-byte PNG signature. Each chunk is a 4-byte length, a 4-byte type, the
        // data and a 4-byte CRC, which the three steps at the end of the loop skip.
        int i = 8;
        int chunkLength = 0;
        int j;
        do {
            for (j = 0; j < 4; ++j) {
                int k = png[i++] & 0xff;
                chunkLength = chunkLength * 256 + k;
            }

            if ((png[i] == 'P') && (png[i + 1] == 'L') && (png[i + 2] == 'T') && (png[i + 3] == 'E')) {
                i += 4;

                // Copies the palette bytes from index 8 onward over the PLTE data in place, then
                // stops walking the chunks.
                for (j = 8; j < palette.length; ++j) {
                    png[i++] = palette[j];
                }
                break;
            }

            i += 4;
            i += chunkLength;
            i += 4;
        } while (true);

    }

    public Image loadPalettedImage(String res, String map) {
        try {
            // A missing resource gives a null buffer. The exception that follows, like any decode
            // error, is caught below and becomes a null return.
            imageData = readResource(res);

            paletteData = readResource(map);

            injectPalette(imageData, paletteData);

            return Image.createImage(imageData, 0, imageData.length);
        } catch (Exception ex) {
            System.out.println("getPalImage " + map + " error");
            return null;
        }
    }

    public boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Rects overlap if their bounds intersect
        if (((x1 + w1) > x2) && ((x2 + w2) > x1) && ((y1 + h1) > y2) && ((y2 + h2) > y1)) {
            return true;
        }

        return false;
    }
}
