/*
 * Rasterizer's triangle fillers, read back pixel by pixel from a mutable image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class RasterizerTest {

    static final int SIZE = 20;
    Image image;
    Graphics g;

    @BeforeClass
    public static void device() throws Exception {
        Host.device();
    }

    @Before
    public void blank() {
        image = Image.createImage(SIZE, SIZE);
        g = image.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(0);
    }

    static int[] xy(int... v) {
        for (int i = 0; i < v.length; i++) {
            v[i] <<= 16;
        }
        return v;
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Checks each row against its span: row y of spans holds its first and last x, or nothing. */
    void assertSpans(int[][] spans) {
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                boolean inside = y < spans.length && spans[y].length > 0 && x >= spans[y][0] && x <= spans[y][1];
                assertEquals("pixel " + x + "," + y, inside ? 0 : 0xffffff, pixel(x, y));
            }
        }
    }

    @Test
    public void fillTriangleSpans() {
        // flat top: rows 0 to 9, from x 0 to 10 - y
        Rasterizer.fillTriangle(g, xy(0, 0), xy(10, 0), xy(0, 10), SIZE, SIZE);
        int[][] spans = new int[10][];
        for (int y = 0; y < 10; y++) {
            spans[y] = new int[] { 0, 10 - y };
        }
        assertSpans(spans);

        // flat bottom, one half-pixel step per row on each side
        blank();
        Rasterizer.fillTriangle(g, xy(5, 0), xy(0, 10), xy(10, 10), SIZE, SIZE);
        for (int y = 0; y < 10; y++) {
            spans[y] = new int[] { 5 - (y + 1) / 2, 5 + y / 2 };
        }
        assertSpans(spans);

        // the middle vertex on the right, then on the left: two halves each
        blank();
        Rasterizer.fillTriangle(g, xy(0, 0), xy(8, 4), xy(0, 8), SIZE, SIZE);
        assertSpans(new int[][] { { 0, 0 }, { 0, 2 }, { 0, 4 }, { 0, 6 }, { 0, 8 }, { 0, 6 }, { 0, 4 }, { 0, 2 } });
        blank();
        Rasterizer.fillTriangle(g, xy(8, 0), xy(0, 4), xy(8, 8), SIZE, SIZE);
        assertSpans(new int[][] { { 8, 8 }, { 6, 8 }, { 4, 8 }, { 2, 8 }, { 0, 8 }, { 2, 8 }, { 4, 8 }, { 6, 8 } });
    }

    @Test
    public void fillTriangleClipsAtEachEdge() {
        // starts left of and above the view, ends past maxX 10 and maxY 6
        Rasterizer.fillTriangle(g, xy(-4, -4), xy(16, -4), xy(-4, 16), 10, 6);
        assertSpans(new int[][] { { 0, 10 }, { 0, 10 }, { 0, 10 }, { 0, 9 }, { 0, 8 }, { 0, 7 } });
    }

    /** A texture whose texel (u, v) has the colour u * 16 << 8 | v * 16. */
    static Image texture() {
        int[] rgb = new int[16 * 16];
        for (int v = 0; v < 16; v++) {
            for (int u = 0; u < 16; u++) {
                rgb[v * 16 + u] = 0xff000000 | (u * 16 << 8) | (v * 16);
            }
        }
        return Image.createRGBImage(rgb, 16, 16, false);
    }

    @Test
    public void fillTexturedTriangleMapsTexels() {
        // screen x, y map to texel x, y; spans stop before their right end
        Rasterizer.fillTexturedTriangle(g, xy(0, 0, 0, 0), xy(8, 0, 8, 0), xy(0, 8, 0, 8), SIZE, SIZE, texture());
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int expected = x < 8 - y ? (x * 16 << 8) | (y * 16) : 0xffffff;
                assertEquals("pixel " + x + "," + y, expected, pixel(x, y));
            }
        }
    }

    @Test
    public void fillTexturedTriangleGivesBackTheClip() {
        // flat top, then flat bottom, each inside a clip of 12 by 10 at 2, 3
        g.setClip(2, 3, 12, 10);
        Rasterizer.fillTexturedTriangle(g, xy(0, 0, 0, 0), xy(8, 0, 8, 0), xy(0, 8, 0, 8), SIZE, SIZE, texture());
        assertArrayEquals(new int[] { 2, 3, 12, 10 }, clip());
        Rasterizer.fillTexturedTriangle(g, xy(4, 0, 4, 0), xy(0, 8, 0, 8), xy(8, 8, 8, 8), SIZE, SIZE, texture());
        assertArrayEquals(new int[] { 2, 3, 12, 10 }, clip());
    }

    int[] clip() {
        return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
    }

    @Test
    public void fillTexturedTriangleClipsAtEachEdge() {
        // moved 3 left and 2 up, so pixel x, y shows texel x + 3, y + 2; clipped to 4 by 3
        Rasterizer.fillTexturedTriangle(g, xy(-3, -2, 0, 0), xy(5, -2, 8, 0), xy(-3, 6, 0, 8), 4, 3, texture());
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                boolean inside = x < 4 && y < 3 && x + 3 < 8 - (y + 2);
                int expected = inside ? ((x + 3) * 16 << 8) | ((y + 2) * 16) : 0xffffff;
                assertEquals("pixel " + x + "," + y, expected, pixel(x, y));
            }
        }
    }
}
