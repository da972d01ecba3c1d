/*
 * Builds a feedback effect on the shared back buffer. Each frame stamps a random 35x35 patch of a
 * picture onto the previous frame. It then waves that frame row by row into buffer, and column by
 * column back into the back buffer, so stamped patches smear and drift over time. fps timing and
 * the ten-second end work as in the other demos.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class FractalDemo
        extends BenchmarkCanvas {
    Image fractalImage;
    Image buffer;
    Graphics bufferGraphics;
    static Random random = new Random();
    int fps;
    int phase = 0;
    long startTime;
    long benchStart;
    long frameCount = 0L;

    public String getName() {
        return "fractal";
    }

    public void init() {
        this.buffer = Image.createImage(canvasWidth, canvasHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        try {
            this.fractalImage = Image.createImage("/zucc2.png");
        }
        catch (Exception localException) {
        }
        this.startTime = System.currentTimeMillis();
        this.frameDelay = 0;
        this.benchStart = startTime;
    }

    private void drawFractal() {
        // Only the clipped square of the picture is drawn; the rest of the back buffer still holds
        // the previous frame.
        this.backGraphics.setClip(random.nextInt(canvasWidth), random.nextInt(canvasHeight), 35, 35);
        this.backGraphics.setColor(0);
        this.backGraphics.drawImage(this.fractalImage, 0, 0, 0);
        this.bufferGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        this.bufferGraphics.setColor(16777215);
        this.bufferGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
        int i = this.phase = this.phase + 4;
        if (this.fractalImage != null) {
            // feed the previous frame back through a row wave
            for (int j = 0; j < canvasHeight; j++) {
                this.bufferGraphics.setClip(0, j, canvasWidth, 1);
                i += 4;
                // The >> 21 halves the swing of the >> 20 used in the flag demo, and i steps only
                // 4 per row.
                int k = FixedMath.sin(i) * canvasWidth >> 21;
                // The source is the back buffer itself, so the previous frame, with its new patch,
                // is fed back in.
                this.bufferGraphics.drawImage(this.backBuffer, k, 0, 0);
            }
        }
        this.backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        this.backGraphics.setColor(16777215);
        this.backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
        for (int j = 0; j < canvasWidth; j++) {
            this.backGraphics.setClip(j, 0, 1, canvasHeight);
            i += 4;
            int k = FixedMath.sin(i) * canvasHeight >> 21;
            this.backGraphics.drawImage(this.buffer, 0, k, 0);
        }
        this.backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        this.backGraphics.setColor(16777215);
        this.backGraphics.fillRect(40, canvasHeight - 12, 40, 12);
        this.backGraphics.setColor(0);
        this.backGraphics.drawString("fps:" + this.fps, canvasWidth >> 1, canvasHeight - 1, Graphics.BASELINE | Graphics.HCENTER);
    }

    public boolean step() {
        // On every tenth call this updates fps from the elapsed time, and returns false once ten
        // seconds have passed since init.
        if (this.frameCount == 10L) {
            long l = System.currentTimeMillis();
            if (l - this.benchStart > 10000L) {
                return false;
            }
            l -= this.startTime;
            if (l != 0L) {
                this.fps = ((int) (this.frameCount * 1000L / l));
            }
            this.frameCount = 0L;
            this.startTime = (l + this.startTime);
        }
        addWork(1L);
        this.frameCount += 1L;
        drawFractal();
        throttle();
        return true;
    }
}
