/*
 * Draws a rotating field of 200 points: each step has FixedMath rotate the matrix, transform the
 * star positions and project them to screen points, drifts the first 100 stars along x, and has
 * Rasterizer plot the points into the back buffer. Positions are x, y, z triples, and matrix holds
 * nine 16.16 entries followed by a translation. After ten seconds the run ends and the arrays are
 * released.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;

class StarsDemo extends BenchmarkCanvas {

  static Random random = new Random();
  int[] matrix;
  int[] starPositions;
  int[] starIndices;
  int[] projected;
  int[] screenPoints;
  int fps;
  int scratchX, scratchY;
  int frameIndex;
  long startTime;
  long benchStart;
  long frameCount;

  public String getName() {
    return "3d-stars";
  }

  public StarsDemo() {
    frameIndex = 0;
    // Identity rotation in 16.16, with the last translation entry at 30 units.
    matrix = new int[] { 65536, 0, 0, 0, 65536, 0, 0, 0, 65536, 0, 0, (30 << 16) };
    starPositions = new int[600];
    starIndices = new int[200];
    projected = new int[600];
    screenPoints = new int[400];
    frameCount = 0;
  }

  public void init() {
    int starIndex = 0;
    for (int i = 0; i < starIndices.length; i++) {
      // Java's % keeps the sign, so x and z fall in -149..49, while y runs from -50 to 149 by star
      // index.
      starPositions[starIndex++] = (random.nextInt() % 100) - 50;
      starPositions[starIndex++] = i - 50;
      starPositions[starIndex++] = (random.nextInt() % 100) - 50;
    }
    startTime = System.currentTimeMillis();
    frameCount = 0;
    frameDelay = 0;
    benchStart = startTime;
  }

  private void drawScene() {
    backGraphics.setColor(0);
    backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
    backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
    backGraphics.setColor(0xffffff);
    Rasterizer.drawPoints(backGraphics, screenPoints);
    backGraphics.drawString("fps:" + fps, canvasWidth >> 1, canvasHeight - 1,
        Graphics.BASELINE | Graphics.HCENTER);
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
    FixedMath.setRotation(matrix, frameIndex++);
    // The translation entry is set to 100 units after every rotation.
    matrix[11] = 100 << 16;
    FixedMath.transformVertices(starPositions, projected, matrix, 100);
    FixedMath.projectVertices(projected, screenPoints, 100, canvasWidth, canvasHeight);
    // Only the first 100 stars (300 values) move, 3 units per frame, wrapping from 100 to -100.
    for (int i = 0; i < 300; i += 3) {
      int x = starPositions[i];
      x += 3;
      if (x >= 100) {
        x = -100;
      }
      starPositions[i] = x;
    }
    drawScene();
    throttle();
    if (System.currentTimeMillis() - benchStart > 10000) {
      starPositions = null;
      starIndices = null;
      projected = null;
      screenPoints = null;
      System.gc();
      return false;
    }
    return true;
  }

}
