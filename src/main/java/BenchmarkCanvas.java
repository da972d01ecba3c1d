/*
 * Base for the frame-drawing benchmarks: subclasses draw into one static back buffer, and
 * runBenchmark calls init once and then step until it returns false. Each step is expected to call
 * addWork and throttle, which pushes the buffer to the screen; time spent sleeping in throttle is
 * summed and subtracted from the elapsed time, and makeResult turns work per millisecond into a
 * BenchmarkResult score.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class BenchmarkCanvas extends Canvas {

  /** Frame delay, 0 for as fast as possible */
  public int frameDelay = 20;

  /** The width and height that we've been asked to draw. */
  public static int requestedWidth, requestedHeight;

  /**
   * The actual width and height that we draw to. For example, if the window was
   * resized and we want to preserve the dimensions of the test, then the
   * requested size may be different than the actual size.
   */
  public static int canvasWidth = 0, canvasHeight = 0;
  public static int halfWidth, halfHeight;
  public static Image backBuffer;
  public static Graphics backGraphics;

  static private boolean fullScreen;

  // center point to mess with
  private static int offsetX, offsetY;

  public static BenchmarkCanvas current;
  public static boolean sleepEnabled = true;
  private long workUnits;
  protected long sleepTotal;
  protected boolean finished = false;
  private boolean timedOut = false;

  public static void setRequestedSize(int width, int height) {
    requestedWidth = width;
    requestedHeight = height;
  }

  public BenchmarkCanvas() {
    workUnits = 0;

    // The back buffer is shared by all instances and rebuilt only when none exists or the
    // requested size differs from the current one; a requested size of -1 means the device's size.
    if ((backBuffer == null) || requestedWidth != canvasWidth
        || requestedHeight != canvasHeight) {

      canvasWidth = (requestedWidth == -1) ? getWidth() : requestedWidth;
      canvasHeight = (requestedHeight == -1) ? getHeight() : requestedHeight;
      halfWidth = canvasWidth >> 1;
      halfHeight = canvasHeight >> 1;

      backBuffer = Image.createImage(canvasWidth, canvasHeight);
      backGraphics = backBuffer.getGraphics();

      // Centre of the real screen, where a buffer is drawn centred when not full screen.
      offsetX = getWidth() >> 1;
      offsetY = getHeight() >> 1;

      // Full screen only when both dimensions follow the device, and paint then draws from the top
      // left.
      fullScreen = (requestedWidth == -1) && (requestedHeight == -1);
    }
    current = this;
  }

  protected void markTimedOut() {
    timedOut = true;
  }

  /**
   * Runs the benchmark @see Amark
   */
  public BenchmarkResult runBenchmark(Amark amark) {
    int i = 0;
    long startTime = System.currentTimeMillis();
    sleepTotal = 0;
    init();

    // While the test says that we're good to go
    while (step()) {
      // Keep going
      i += 1;
      // Count the number of steps run
      // Check to see if we've been asked to stop
      if (amark.isSkipped()) {
        return new BenchmarkResult(this, "[SKIPPED]");
      }
    }
    // If we're here, the test returned false. This means it either ended, or
    // failed.
    long elapsedTime = System.currentTimeMillis() - startTime - sleepTotal;
    // A subclass sets finished to report elapsed milliseconds; otherwise the message is the number
    // of steps run.
    if (finished) {
      if (timedOut) {
        return makeResult("[TIMED OUT]", elapsedTime);
      }
      return makeResult(String.valueOf(elapsedTime) + " ms", elapsedTime);
    }
    return makeResult(String.valueOf(i), elapsedTime);
  }

  /**
   * Call this to inform the <tt>runBenchmark</tt> method that something done is
   * "work." When the overall benchmark run completes, the score will be based
   * on the amount of work done per time.
   */
  public void addWork(long amt) {
    workUnits += amt;
  }

  /**
   * 
   * @param elapsedMS number of milliseconds to run
   */
  private BenchmarkResult makeResult(String message, long elapsedMS) {
    message = "Score = " + message;
    if ((workUnits > 0) && (elapsedMS > 0)) {
      // Work units per second times 100: 250 frames in 10000 ms gives 2500, shown as 25.00.
      long score = 100000L * workUnits / elapsedMS;
      return new BenchmarkResult(this, message, score);
    }
    // With no work or no elapsed time the score is -1, which toString leaves out.
    return new BenchmarkResult(this, message);
  }

  protected void paint(Graphics g) {
    if (backBuffer == null) {
      return;
    }
    if (fullScreen) {
      g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(backBuffer, offsetX, offsetY, Graphics.VCENTER
          | Graphics.HCENTER);
    }
  }

  /**
   * Initialize the benchmark
   */
  public abstract void init();

  /**
   * Returns the human-readable name of this benchmark
   */
  public abstract String getName();

  /**
   * The step method must draw one frame. It will be called repetitively during
   * the run.
   * 
   * @return false to tell the amark that this test is done, and therefore
   *         stop.
   */
  public abstract boolean step();

  protected void throttle() {
    repaint();
    // Waits until pending repaints are serviced, so paint copies this frame before the next one is
    // drawn over it.
    serviceRepaints();
    // Positive delays below 10 ms are raised to 10 ms.
    if ((frameDelay > 0) && (frameDelay < 10)) {
      frameDelay = 10;
    }
    if ((frameDelay > 0) && sleepEnabled) {
      long now = System.currentTimeMillis();
      try {
        Thread.sleep(frameDelay);
      } catch (Exception e) {
      }
      long then = System.currentTimeMillis();
      // The measured time is added, not the requested delay, since a sleep can run longer.
      long diff = then - now;
      sleepTotal += diff;
    }
  }
}
