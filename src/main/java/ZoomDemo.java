/*
 * Zooms one image toward its centre by shrinking a 16.16 fixed-point source rectangle by the same
 * amount on every side each frame. zoomImage scales in two passes, image columns into a private
 * buffer image and then buffer rows into the shared back buffer; drawFrame adds the fps text
 * before throttle shows it. The run stops after ten seconds or once the rectangle has no width or
 * height left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ZoomDemo extends BenchmarkCanvas {

  long startTime;
  Image image;
  Image bufferImage;
  Graphics bufferGraphics;
  int fps;
  int left, top, right, bottom;
  long frameCount = 0;
  long benchStart;
  long lastTime;

  public String getName() {
    return "zoomer";
  }

  public void init() {
    finished = true;
    try {
      image = Image.createImage("/zucc2.png");
      bufferImage = Image.createImage(canvasWidth, canvasHeight);
      bufferGraphics = bufferImage.getGraphics();
    } catch (Exception ignored) {
    }
    startTime = System.currentTimeMillis();
    frameCount = 0;
    frameDelay = 0;
    lastTime = startTime;
    left = 0;
    top = 0;
    // Rectangle edges are 16.16 fixed point and start at the whole canvas.
    right = canvasWidth << 16;
    bottom = canvasHeight << 16;
    benchStart = System.currentTimeMillis();
  }

  private void drawFrame() {
    backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
    backGraphics.setColor(0xffffff);
    backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
    zoomImage(image, left, top, right, bottom);
    backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
    backGraphics.setColor(0);
    backGraphics.drawString("fps:" + fps, canvasWidth >> 1, canvasHeight - 1,
        Graphics.BASELINE | Graphics.HCENTER);
  }

  private void zoomImage(Image image, int left, int top, int right, int bottom) {
    // Source pixels per output pixel in 16.16: a 176-pixel width shrunk by 20000 gives 65422, just
    // under one, so the view is magnified. The parameters are copies, so stepping them leaves the
    // fields unchanged.
    int dx = (right - left) / canvasWidth;
    int dy = (bottom - top) / canvasHeight;
    for (int px = 0; px < canvasWidth; px++) {
      bufferGraphics.setClip(px, 0, 1, canvasHeight);
      // Places source column left >> 16 at px, the only column the clip lets through.
      bufferGraphics.drawImage(image, px - (left >> 16), 0,
          Graphics.TOP | Graphics.LEFT);
      left += dx;
    }
    for (int py = 0; py < canvasHeight; py++) {
      backGraphics.setClip(0, py, canvasWidth, 1);
      backGraphics.drawImage(bufferImage, 0, py - (top >> 16),
          Graphics.TOP | Graphics.LEFT);
      top += dy;
    }
  }

  public boolean step() {
    if (frameCount == 10) {
      long now = System.currentTimeMillis();
      long elapsed = now - startTime;
      if (elapsed != 0) {
        fps = (int) ((frameCount * 1000) / elapsed);
      }
      frameCount = 0;
      startTime = now;
    }
    addWork(1);
    frameCount++;
    drawFrame();
    throttle();
    // 10000 is about 0.15 pixel per side per frame.
    left += 10000;
    top += 10000;
    right -= 10000;
    bottom -= 10000;
    if (System.currentTimeMillis() - benchStart > 10000) {
      return false;
    }
    if (left < right && top < bottom) {
      return true;
    }
    return false;
  }
}
