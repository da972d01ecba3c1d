/*
 * Animates two images as a strip mosaic: eight 16-pixel columns each shrink to nothing and reopen
 * showing the other image, then eight 16-pixel rows do the same and swap back. step advances each
 * strip's 16.16 fixed-point scale once per frame and calls drawFrame, which paints every strip
 * through drawStrip into the shared back buffer before throttle shows it. The run ends when row 0
 * has reopened or after ten seconds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MosaicDemo extends BenchmarkCanvas {

  long startTime;
  Image imageFirst, imageSecond;
  int fps;
  int[] columnScale;
  int[] columnSpeed;
  int[] columnImage;
  /**
   * Frames each column waits before it moves: column 0 waits 70 and column 7 none, so the strips
   * start one after another from right to left.
   */
  int[] columnDelay = new int[] { 70, 60, 50, 40, 30, 20, 10, 0 };
  int[] rowScale;
  int[] rowSpeed;
  int[] rowImage;
  int[] rowDelay = new int[] { 70, 60, 50, 40, 30, 20, 10, 0 };
  int phase = 0;
  /**
   * 1.0 in 16.16 fixed point, at which a strip fills its whole 16 pixels.
   */
  int unitScale = 1 << 16;
  long frameCount = 0;
  long lastFpsTime;
  long lastTime;

  public String getName() {
    return "mosaic";
  }

  public void init() {
    // Makes runBenchmark report elapsed milliseconds instead of the step count.
    finished = true;
    try {
      imageFirst = Image.createImage("/zucc2.png");
      imageSecond = Image.createImage("/zucc1.png");
    } catch (Exception ignored) {
    }
    lastFpsTime = System.currentTimeMillis();
    frameCount = 0;
    frameDelay = 0;
    lastTime = lastFpsTime;
    columnScale = new int[8];
    columnImage = new int[8];
    columnSpeed = new int[8];
    for (int i = 0; i < 8; i++) {
      columnScale[i] = unitScale;
      columnImage[i] = 0;
      // Each frame removes 600 of the 65536 units, so a strip collapses 110 frames after its delay
      // ends (110 × 600 = 66000).
      columnSpeed[i] = -600;
    }
    rowScale = new int[8];
    rowImage = new int[8];
    rowSpeed = new int[8];
    for (int i = 0; i < 8; i++) {
      rowScale[i] = unitScale;
      rowImage[i] = 1;
      rowSpeed[i] = -600;
    }
    startTime = System.currentTimeMillis();
  }

  private void drawFrame() {
    backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
    backGraphics.setColor(0xffffff);
    backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
    if (phase == 0) {
      for (int i = 0; i < 8; i++) {
        drawStrip(i * 16, 0, 16, canvasHeight, 0, columnScale[i],
            columnImage[i]);
      }
    } else if (phase == 1) {
      for (int i = 0; i < 8; i++) {
        drawStrip(0, i * 16, canvasWidth, 16, 1, rowScale[i], rowImage[i]);
      }
    }
    backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
    backGraphics.setColor(0);
    backGraphics.drawString("fps:" + fps, canvasWidth >> 1, canvasHeight - 1,
        Graphics.BASELINE | Graphics.HCENTER);
  }

  private void drawStrip(int x, int y, int width, int height, int mode, int scale,
      int imageIndex) {
    Image image = (imageIndex == 0) ? imageFirst : imageSecond;
    if (mode == 0) {
      // Example: width 16 at scale 32768 gives 8 drawn columns starting at x + 4 to stay centred,
      // and output column i shows source column x + 2i, so the image is sampled one column at a
      // time. At scale 1 the width is 0 and the loop, with its division, never runs.
      int scaledWidth = (width * scale) >> 16;
      int px = x + ((width - scaledWidth) >> 1);
      for (int i = 0; i < scaledWidth; i++) {
        backGraphics.setClip(px, y, 1, height);
        backGraphics.drawImage(image, px - (x + (i * width) / scaledWidth), y,
            Graphics.TOP | Graphics.LEFT);
        px++;
      }
    }
    if (mode == 1) {
      int scaledHeight = (height * scale) >> 16;
      int py = y + ((height - scaledHeight) >> 1);
      for (int i = 0; i < scaledHeight; i++) {
        backGraphics.setClip(x, py, width, 1);
        backGraphics.drawImage(image, x, py - (y + (i * height) / scaledHeight),
            Graphics.TOP | Graphics.LEFT);
        py++;
      }
    }
  }

  public boolean step() {
    // Every ten frames the rate is frames × 1000 / elapsed ms; 10 frames in 250 ms gives 40.
    if (frameCount == 10) {
      long now = System.currentTimeMillis();
      long elapsed = now - lastFpsTime;
      if (elapsed != 0) {
        fps = (int) ((frameCount * 1000) / elapsed);
      }
      frameCount = 0;
      lastFpsTime = now;
    }
    addWork(1);
    frameCount++;
    // Checked before drawing, so the frame counted on the last call is never drawn.
    if (System.currentTimeMillis() - startTime > 10000) {
      return false;
    }
    drawFrame();
    throttle();
    if (phase == 0) {
      for (int i = 0; i < 8; i++) {
        if (columnDelay[i] == 0) {
          columnScale[i] += columnSpeed[i];
        } else {
          columnDelay[i]--;
        }
      }
      for (int i = 0; i < 8; i++) {
        // Below 1 the strip has collapsed: it is pinned at 1, turned to grow, and switched to the
        // second image so it reopens showing it. Past full size it stops, still 16 pixels wide.
        if (columnScale[i] < 1) {
          columnScale[i] = 1;
          columnSpeed[i] = 600;
          columnImage[i] = 1;
        } else if (columnScale[i] > unitScale) {
          columnSpeed[i] = 0;
        }
      }
      // Column 0 starts last, so once it passes full size every column has finished, after about
      // 70 + 110 + 110 frames.
      if (columnScale[0] > unitScale) {
        phase = 1;
      }
      return true;
    }
    if (phase == 1) {
      for (int i = 0; i < 8; i++) {
        if (rowDelay[i] == 0) {
          rowScale[i] += rowSpeed[i];
        } else {
          rowDelay[i]--;
        }
      }
      for (int i = 0; i < 8; i++) {
        if (rowScale[i] < 1) {
          rowScale[i] = 1;
          rowSpeed[i] = 600;
          rowImage[i] = 0;
        } else if (rowScale[i] > unitScale) {
          rowSpeed[i] = 0;
        }
      }
      if (rowScale[0] > unitScale) {
        return false;
      }
      return true;
    }
    return true;
  }
}
