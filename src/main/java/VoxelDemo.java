/*
 * Renders a voxel-style landscape over a wrapping 64x64 height map. init builds the map by
 * midpoint displacement, derives a shade per cell and fills the palette. Each frame draws a sky
 * gradient, then 99 map slices from near to far through drawColumns, one sample per screen column.
 * columnTop and columnColor keep per-column state across slices, so nearer ground hides farther
 * ground. The camera moves along x each step, and the demo ends ten seconds after init.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

class VoxelDemo
        extends BenchmarkCanvas {
    private Random random = new Random();
    /**
     * Heights from 0 to 255, indexed (z << 6) + x; lookups mask coordinates so the map wraps at
     * its edges.
     */
    private short[] heightMap;
    private int[] shade;
    /**
     * Per screen column, the highest y drawn so far this frame (smaller is higher); drawScene
     * resets it to canvasHeight.
     */
    private int[] columnTop;
    /**
     * Shade at that column's current top, or -1 before the column has any ground.
     */
    private int[] columnColor;
    private int[] palette;
    int fps;
    /**
     * 1310720 is 20 << 16: the map cell sits in the bits above 16 and the fraction below.
     */
    int cameraX = 1310720;
    int cameraZ = 1310720;
    long startTime;
    long benchStart;
    long frameCount = 0L;

    public String getName() {
        return "voxel";
    }

    final short clamp(int value) {
        return (short) ((value < 0 ? 0 : value > 255 ? 255 : value) & 0xFF);
    }

    public void init() {
        this.heightMap = (new short[4096]);
        this.shade = (new int[4096]);
        // Only this cell is seeded; at size 64 all four corners wrap to index 0, so every later
        // value grows from 128.
        this.heightMap[0] = 128;
        // midpoint displacement over a wrapping 64x64 height map
        for (int size = 64; size > 1;) {
            int mag = size >> 1;
            // At size 64, range1 is 542, so (0..8191) % 542 - 271 adds noise from -271 to 270; the
            // range shrinks with each halving.
            int range1 = size * 8 + 30;
            int range2 = range1 >> 1;
            for (int zl = 0; zl < 64; zl += size) {
                for (int xl = 0; xl < 64; xl += size) {
                    int tl = this.heightMap[(zl << 6) + xl];
                    int bl = this.heightMap[((zl + size & 0x3F) << 6) + xl];
                    int tr = this.heightMap[(zl << 6) + (xl + size & 0x3F)];
                    int br = this.heightMap[((zl + size & 0x3F) << 6) + (xl + size & 0x3F)];
                    // Each cell writes its top-edge midpoint, its centre and its left-edge
                    // midpoint; the other edges belong to neighbouring cells through the wrap.
                    this.heightMap[(zl << 6) + (xl + mag & 0x3F)] = clamp((tl + tr >> 1) + ((this.random.nextInt() & 0x1FFF) % range1 - range2));
                    this.heightMap[((zl + mag & 0x3F) << 6) + (xl + mag & 0xFF)] = clamp((tl + bl + tr + br >> 2) + ((this.random.nextInt() & 0x1FFF) % range1 - range2));
                    this.heightMap[((zl + mag & 0x3F) << 6) + xl] = clamp((tl + bl >> 1) + ((this.random.nextInt() & 0x1FFF) % range1 - range2));
                }
            }
            size = mag;
        }
        // shading from the slope to the diagonal neighbour
        for (int zl = 0; zl < 4096; zl += 64) {
            for (int xl = 0; xl < 64; xl++) {
                // With zl a multiple of 64, & 0xFCF wraps to the next row's base. Shade is 128
                // plus four times the rise to the cell one row down and one column right, clamped
                // to 0..255.
                int val = 128 + (this.heightMap[(zl + 64 & 0xFCF) + (xl + 1 & 0x3F)] - this.heightMap[(zl + xl)]) * 4;
                if (val < 0) {
                    val = 0;
                } else {
                    if (val > 255) {
                        val = 255;
                    }
                }
                this.shade[(zl + xl)] = val;
            }
        }
        this.columnTop = (new int[canvasWidth]);
        this.columnColor = (new int[canvasWidth]);
        this.palette = (new int[256]);
        int idx = 0;
        // Only 64 entries are filled, matching the 0..63 range that shade >> 18 produces in
        // drawColumns.
        for (int zl = 0; zl < 16; zl++) {
            this.palette[(idx++)] = ((zl + 16) + ((32 + zl * 4) << 8));
        }
        for (int zl = 0; zl < 16; zl++) {
            this.palette[(idx++)] = (zl * 16 << 16 | 32 + zl * 2 + (96 + zl * 2 << 8));
        }
        for (int zl = 0; zl < 32; zl++) {
            this.palette[(idx++)] = (0xFF0000 | 64 + zl * 5 + (128 + zl * 4 << 8));
        }
        this.startTime = System.currentTimeMillis();
        this.frameCount = 0L;
        this.frameDelay = 0;
        this.benchStart = startTime;
        this.backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
    }

    private void drawColumns(int xi, int zi, int xf, int zf, int scale) {
        int xs = (xf - xi) / canvasWidth;
        int zs = (zf - zi) / canvasWidth;
        int bottom = canvasHeight - 1;
        for (int column = 0; column < canvasWidth; column++) {
            // zi >> 10 & 0xFC0 is the z cell already shifted into a row base. xf6 and zf6 are 255
            // minus the fractions and weight the first samples.
            int xi6 = xi >> 16 & 0x3F;
            int xf6 = 255 - (xi >> 8 & 0xFF);
            int zi6 = zi >> 10 & 0xFC0;
            int zf6 = 255 - (zi >> 8 & 0xFF);
            int xip = xi6 + 1 & 0x3F;
            int zip = zi6 + 64 & 0xFC0;
            int h1 = this.heightMap[(xi6 + zi6)];
            int h2 = this.heightMap[(xi6 + zip)];
            int h3 = this.heightMap[(xip + zi6)];
            int h4 = this.heightMap[(xip + zip)];
            int lz = 256 - zf6;
            int h5 = this.shade[(xi6 + zi6)];
            int h6 = this.shade[(xi6 + zip)];
            int h7 = this.shade[(xip + zi6)];
            int h8 = this.shade[(xip + zip)];
            // bilinear interpolation of shade and height
            int shade = zf6 * (xf6 * h5 + (256 - xf6) * h7) + lz * (xf6 * h6 + (256 - xf6) * h8);
            int height = zf6 * (xf6 * h1 + (256 - xf6) * h3) + lz * (xf6 * h2 + (256 - xf6) * h4) >> 16;
            // Near slices get a larger scale: height 128 adds 320 at scale 5120 but only 3 at
            // scale 51.
            height = canvasHeight - 40 + (height * scale >> 11);
            int p = this.columnTop[column];
            // Only ground above the current top is drawn, filling down to that top, so near slices
            // drawn first hide farther ones.
            if (height < p) {
                if (this.columnColor[column] == -1) {
                    this.columnColor[column] = shade;
                }
                // Per-pixel step from this slice's shade toward the shade stored at the old top;
                // on a first hit both match and the step is 0.
                int shade2 = (this.columnColor[column] - shade) / (p - height);
                this.columnColor[column] = shade;
                int pos = height;
                this.columnTop[column] = height;
                while (pos < p) {
                    this.backGraphics.setColor(this.palette[(shade >> 18)]);
                    shade += shade2;
                    this.backGraphics.drawLine(column, pos++, column, pos);
                }
            }
            xi += xs;
            zi += zs;
        }
    }

    private void drawScene() {
        this.backGraphics.setColor(16777215);
        int skyCol = 400 / canvasHeight;
        int skyColi = 255;
        for (int yl = 0; yl < canvasHeight - 20; yl++) {
            this.backGraphics.setColor(skyColi << 16 | (skyColi << 8) + 255);
            this.backGraphics.drawLine(0, yl, canvasWidth, yl);
            skyColi -= skyCol;
        }
        for (int column = 0; column < canvasWidth; column++) {
            this.columnTop[column] = canvasHeight;
            this.columnColor[column] = -1;
        }
        // Each later slice widens by 20000 and moves back 15000 along z, while 5120 / pos shrinks
        // its height scale.
        int halfSpan = 262144;
        int zi = 0;
        for (int pos = 1; pos < 100; pos++) {
            drawColumns(this.cameraX - halfSpan, this.cameraZ - zi, this.cameraX + halfSpan, this.cameraZ - zi, 5120 / pos);
            halfSpan += 20000;
            zi += 15000;
        }
        this.backGraphics.setColor(0);
        this.backGraphics.drawString("fps:" + this.fps, canvasWidth >> 1, canvasHeight - 1, Graphics.BASELINE | Graphics.HCENTER);
    }

    public boolean step() {
        if (this.frameCount == 10L) {
            long l = System.currentTimeMillis();
            l -= this.startTime;
            if (l != 0L) {
                this.fps = ((int) (this.frameCount * 1000L / l));
            }
            this.frameCount = 0L;
            this.startTime = (l + this.startTime);
        }
        this.frameCount += 1L;
        addWork(1L);
        drawScene();
        throttle();
        // Moves the camera two map cells along x per frame.
        this.cameraX += 131072;
        if (System.currentTimeMillis() - this.benchStart > 10000L) {
            return false;
        }
        return true;
    }
}
