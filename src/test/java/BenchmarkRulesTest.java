/*
 * The rules every benchmark's result line rests on: BenchmarkCanvas.runBenchmark's branches and
 * BenchmarkResult's score text and geometric mean.
 */
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test uses Scripted, a benchmark whose steps and flags are set up front, so runBenchmark's
 * result depends only on how many steps it took, the work added and the time spent.
 */
public class BenchmarkRulesTest {

    /** A benchmark that takes a set number of steps, each adding the given work. */
    static class Scripted extends BenchmarkCanvas {
        /**
         * Counts down once per step; the run ends when it reaches zero.
         */
        int steps;
        /**
         * Added by every step, so the total work is steps times work.
         */
        long work;
        /**
         * Copied into the inherited finished flag by init, which picks the branch that reports
         * elapsed milliseconds.
         */
        boolean finish;
        boolean timeOut;

        Scripted(int steps, long work, boolean finish, boolean timeOut) {
            this.steps = steps;
            this.work = work;
            this.finish = finish;
            this.timeOut = timeOut;
        }

        public String getName() {
            return "scripted";
        }

        public void init() {
            // Set in init rather than in the constructor, so the flag is in place when
            // runBenchmark calls it.
            finished = finish;
            if (timeOut) {
                markTimedOut();
            }
        }

        public boolean step() {
            if (steps == 0) {
                return false;
            }
            steps--;
            addWork(work);
            // The 1 ms sleep keeps the elapsed time above zero, which the finished branch divides
            // by; an interrupt only cuts the sleep short.
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
            return true;
        }
    }

    /**
     * A single emulated Amark started once for the class, since runBenchmark needs it.
     */
    static Amark amark;

    @BeforeClass
    public static void device() throws Exception {
        amark = Host.start();
    }

    @Test
    public void runBenchmarkBranches() {
        // not finished: the message is the number of steps, and no work gives no score
        BenchmarkResult steps = new Scripted(5, 0, false, false).runBenchmark(amark);
        assertEquals("scripted : Score = 5", steps.toString());
        assertEquals(-1, steps.score);

        // finished: the message is the elapsed milliseconds, and the score is work per second times 100
        BenchmarkResult timed = new Scripted(5, 3, true, false).runBenchmark(amark);
        Matcher m = Pattern.compile("Score = (\\d+) ms").matcher(timed.message);
        assertTrue(timed.message, m.matches());
        long elapsed = Long.parseLong(m.group(1));
        assertTrue(elapsed > 0);
        assertEquals(100000L * 15 / elapsed, timed.score);

        // A time out replaces the milliseconds even though the run is also finished.
        assertEquals("Score = [TIMED OUT]", new Scripted(2, 1, true, true).runBenchmark(amark).message);
    }

    static String geomean(long... scores) {
        // The accumulated product is static, so it is reset before each mean; the empty Scripted
        // only supplies a name.
        BenchmarkResult.reset();
        for (long score : scores) {
            new BenchmarkResult(new Scripted(0, 0, false, false), "", score).applyScore();
        }
        return BenchmarkResult.computeScoreText();
    }

    static double expected(long... scores) {
        double logSum = 0;
        for (long score : scores) {
            // Scores are hundredths of an FPS, so 2507 counts as 25.07.
            logSum += Math.log(score / 100.0);
        }
        return Math.exp(logSum / scores.length);
    }

    @Test
    public void scoreText() {
        BenchmarkCanvas b = new Scripted(0, 0, false, false);
        // The score is shown as hundredths with two decimals: 305 becomes 3.05, with its zero
        // kept.
        assertEquals("scripted : AvgFPS = 25.07, Score = 7", new BenchmarkResult(b, "Score = 7", 2507).toString());
        assertEquals("scripted : AvgFPS = 3.05, Score = 7", new BenchmarkResult(b, "Score = 7", 305).toString());
        assertEquals("scripted : [SKIPPED]", new BenchmarkResult(b, "[SKIPPED]").toString());
    }

    @Test
    public void geometricMean() {
        assertEquals("25.07", geomean(2507));
        // 25 and 36 multiply to 900, whose square root is 30.
        assertEquals("30.00", geomean(2500, 3600));
        // A score of -1 marks no score and is left out of the mean, so the result matches the pair
        // above.
        assertEquals("30.00", geomean(2500, -1, 3600));
        long[] several = { 1311, 12888, 7776, 6007 };
        // The 0.011 tolerance allows for the text being rounded to two decimals.
        assertEquals(expected(several), Double.parseDouble(geomean(several)), 0.011);
        assertEquals(0, BenchmarkResult.shiftCount);

        // large enough that applyScore halves the product on the way
        long[] large = { 9000000, 8000000, 7000000, 6000000, 5000000, 4000000 };
        assertEquals(expected(large), Double.parseDouble(geomean(large)), 0.011);
        assertTrue(BenchmarkResult.shiftCount > 0);
    }
}
