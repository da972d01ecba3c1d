/**
 * Holds one benchmark's label, message and score, a rate in hundredths, plus static state for a
 * geometric mean over several scores. After reset, applyScore multiplies each positive score into
 * scoreProduct, halving it as needed and counting halvings in shiftCount; computeScoreText then
 * searches for the value whose multiplyCount-th power, halved the same way, matches that product.
 */
class BenchmarkResult {

  long score;
  String label;
  String message;
  static long scoreProduct;
  static int shiftCount;
  static int multiplyCount;

  BenchmarkResult(BenchmarkCanvas benchmark, String message, long score) {
    this.label = benchmark.getName();
    this.message = message;
    this.score = score;
  }

  /** Creates a result without a score */
  public BenchmarkResult(BenchmarkCanvas benchmark, String message) {
    this(benchmark, message, -1);
  }

  private static String formatScore(long score) {
    // Example: 2507 gives whole 25 and fraction 7, padded to "25.07".
    long whole = score / 100;
    long fraction = score - (whole * 100);
    String text = String.valueOf(whole) + ".";
    if (fraction < 10) {
      text = text + "0";
    }
    return text + String.valueOf(fraction);
  }

  /** Returns a string representing the result */
  public String toString() {
    String s = "";
    if (score > 0) {
      s = "AvgFPS = " + formatScore(score) + ", ";
    }
    return label + " : " + s + message;
  }

  public static void reset() {
    // The product must start at 1; the static field otherwise starts at 0 and would stay 0 through
    // every multiply.
    scoreProduct = 1;
    multiplyCount = 0;
    shiftCount = 0;
  }

  /** Multiplies the score into the running product, shifting it right to avoid overflow. */
  public void applyScore() {
    if (score > 0) {
      // Halves the product while product × score would reach about 2^63.
      while (((scoreProduct >> 16) * score) >> 47 != 0) {
        scoreProduct >>= 1;
        shiftCount += 1;
      }
      scoreProduct *= score;
      multiplyCount += 1;
    }
  }

  /**
   * Searches, with a step that is halved on each refinement, for the value whose
   * multiplyCount-th power reaches the running product: the geometric mean.
   */
  private static long searchScale(long low, long high, long step) {
    long bestValue = low;
    for (long candidate = low; candidate <= high; candidate += step) {
      long product = 1;
      int shifts = 0;
      int multiplies = 0;
      while (multiplies < multiplyCount) {
        boolean shouldShift = false;
        for (int bit = 1; bit < 64; bit++) {
          // Tests whether product × candidate would need more than 63 bits, halving as applyScore
          // does so both powers compare on equal terms.
          if (((product >> bit) * candidate) >> (63 - bit) != 0) {
            shouldShift = true;
            break;
          }
        }
        if (shouldShift || (product * candidate < product)) {
          shouldShift = true;
          shifts += 1;
          product >>= 1;
          if (shifts > shiftCount) {
            break;
          }
        }
        if (!shouldShift) {
          product *= candidate;
          multiplies += 1;
        }
      }
      // More halvings, or equal halvings with a product at least as large, means the candidate's
      // power reaches the target, so the answer lies between bestValue and bestValue + step and is
      // searched again at half the step; at a step of 1 a candidate whose power is the target
      // itself is the answer.
      if (shifts > shiftCount || (shifts == shiftCount && product >= scoreProduct)) {
        if (step > 1) {
          return searchScale(bestValue, bestValue + step, step >> 1);
        }
        return (shifts == shiftCount && product == scoreProduct) ? candidate : bestValue;
      }
      bestValue = candidate;
    }
    System.out.println("loop ran out for range " + low + " to " + high
        + " step " + step);
    return bestValue;
  }

  public static String computeScoreText() {
    long result = searchScale(0x1, 576460752303423487L, (1L << 53));
    return formatScore(result);
  }


}
