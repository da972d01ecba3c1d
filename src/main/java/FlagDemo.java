/*
 * Animates a picture as a waving flag and reports frames per second. Each step first slides the
 * picture up from the bottom, one pixel per call. Once it reaches the top, a two-pass wave starts:
 * rows are shifted sideways into backBuffer2, then columns of that copy are shifted vertically
 * into backGraphics. step returns false about ten seconds after init.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class FlagDemo
        extends BenchmarkCanvas {
    Image flagImage;
    Image backBuffer2;
    Graphics backGraphics2;
    static Random random = new Random();
    int fps;
    int phase = 0;
    int started = 0;
    /**
     * Set to canvasHeight by init and used as the picture's y during the slide-in, one pixel less
     * per step until it reaches 0.
     */
    int countdown = 0;
    long startTime;
    long benchStart;
    long frameCount = 0L;

    public String getName() {
        return "flag";
    }

    public void init() {
        this.backBuffer2 = Image.createImage(canvasWidth, canvasHeight);
        this.backGraphics2 = this.backBuffer2.getGraphics();
        try {
            this.flagImage = Image.createImage("/zucc1.png");
        }
        catch (Exception localException) {
        }
        this.startTime = System.currentTimeMillis();
        this.benchStart = startTime;
        this.countdown = canvasHeight;
    }

    private void drawFrame() {
        if (this.started == 0) {
            // image slides up from the bottom before the wave starts
            backGraphics.drawImage(this.flagImage, 0, this.countdown, 0);
        } else {
            this.backGraphics2.setClip(0, 0, canvasWidth, canvasHeight);
            this.backGraphics2.setColor(16777215);
            this.backGraphics2.fillRect(0, 0, canvasWidth, canvasHeight);
            // phase advances 4 per frame, and i then steps 8 per row and 4 per column, so
            // neighbouring strips get neighbouring sine values and the whole pattern drifts each
            // frame.
            int i = this.phase = this.phase + 4;
            if (this.flagImage != null) {
                // horizontal wave, one row at a time
                for (int j = 0; j < canvasHeight; j++) {
                    // A one-pixel clip makes drawImage show only row j of the picture, shifted by
                    // k, although the whole picture is passed.
                    this.backGraphics2.setClip(0, j, canvasWidth, 1);
                    i += 8;
                    int k = FixedMath.sin(i) * canvasWidth >> 20;
                    this.backGraphics2.drawImage(this.flagImage, k, 0, 0);
                }
            }
            backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
            backGraphics.setColor(16777215);
            backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
            // vertical wave, one column at a time
            for (int j = 0; j < canvasWidth; j++) {
                backGraphics.setClip(j, 0, 1, canvasHeight);
                i += 4;
                int k = FixedMath.sin(i) * canvasHeight >> 20;
                backGraphics.drawImage(this.backBuffer2, 0, k, 0);
            }
            backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
            backGraphics.setColor(0);
            backGraphics.drawString("fps:" + this.fps, canvasWidth >> 1, canvasHeight - 1, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    public boolean step() {
        // On every tenth call, fps is ten frames over the elapsed time (10*1000/500 ms gives 20),
        // and startTime moves on to now; the ten-second limit is checked only here.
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
        // This branch runs once: after started becomes 1, countdown keeps falling but is no longer
        // read. frameDelay is zeroed, and the optional three-second pause is added to sleepTotal.
        if ((this.countdown == 0) && (this.started == 0)) {
            this.started = 1;
            this.frameDelay = 0;
            if (this.sleepEnabled) {
                long l = System.currentTimeMillis();
                try {
                    Thread.sleep(3000L);
                }
                catch (Exception localException2) {
                }
                long l2 = System.currentTimeMillis() - l;
                this.sleepTotal += l2;
            }
        } else {
            this.countdown -= 1;
        }
        drawFrame();
        throttle();
        return true;
    }
}
