/*
 * The jobs a user starts from Amark's menu, each through the MIDlet as it runs in the emulator.
 */
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Every test calls Host.start, so each begins from a fresh Amark on its menu; a test that runs the
 * benchmarks waits up to 180 seconds for the results form.
 */
public class JobsTest {

    /**
     * This is the order the results form must list its lines in.
     */
    static final String[] BENCHMARKS = { "startup", "3d-lines", "3d-stars", "shapes", "flag", "100-triangles",
            "chunky1", "chunky2", "fractal", "mosaic", "zoomer", "tmap", "voxel" };

    static final String[] DEVICE_INFO = { "width", "height", "iscolor", "colors", "offImage", "offImageMutable",
            "offGraphics", "doubleBuffer", "pointerEvents", "pointerMotion", "repeatEvents", "totalMemory",
            "freeMemory", "configuration", "profiles", "encoding", "test1" };

    /**
     * Group 1 is the name and group 3 the AvgFPS value, which is absent on skipped lines and on
     * score lines without an FPS. A line only matches after a newline.
     */
    static final Pattern LINE = Pattern.compile("\n(\\S+) : (AvgFPS = (\\d+\\.\\d\\d), )?(Score = .*|\\[SKIPPED\\])");

    /** Checks that the results hold a line for each benchmark, in order and none failed. */
    static void assertAllBenchmarks(String results) {
        // A single matcher is shared by every find, so each search starts after the last match;
        // this checks the order as well as the presence of each line.
        Matcher m = LINE.matcher(results);
        for (String name : BENCHMARKS) {
            assertTrue("no line for " + name + " in " + results, m.find());
            assertEquals(name, m.group(1));
        }
        // No benchmark line may follow the last expected one.
        assertFalse(results, m.find());
        assertFalse(results, results.contains("[FAILED]"));
    }

    @Test
    public void menu() throws Exception {
        Host.start();
        List menu = (List) Host.current();
        assertEquals("Amark 1.3", menu.getTitle());
        // These indices are the ones that select uses in the tests below: 2 for the JVM test, 3
        // for about and 4 for exit.
        String[] entries = { "[standard]", "[fullscreen]", "test JVM", "about", "exit" };
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getString(i));
        }
    }

    @Test
    public void aboutAndOkBackToMenu() throws Exception {
        Host.start();
        List menu = (List) Host.current();
        Host.select(3);
        Host.waitFor("the About form", 5, () -> "About".equals(Host.current().getTitle()));
        assertTrue(Host.text(Host.current()).startsWith("Amark 1.3\n"));
        Host.command("ok");
        Host.waitFor("the menu", 5, () -> Host.current() == menu);
    }

    @Test
    public void testJvmShowsAndPrintsDeviceInfo() throws Exception {
        Host.start();
        List menu = (List) Host.current();
        Host.select(2);
        Host.waitFor("the device info", 5, () -> Host.current() instanceof Form);
        String info = Host.text(Host.current());
        for (String key : DEVICE_INFO) {
            assertTrue(key + " in " + info, info.contains("\n" + key + ":"));
            // Each key must also appear in what the MIDlet printed, not only on the form.
            assertTrue(key + " printed", Host.printed().contains(key + ":"));
        }
        // The width reported must be the width of the form that shows it.
        assertTrue(info, info.contains("\nwidth:" + Host.current().getWidth()));
        Host.command("menu");
        Host.waitFor("the menu", 5, () -> Host.current() == menu);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Amark amark = Host.start();
        Host.select(4);
        // The MIDlet's context becomes null once it has been destroyed.
        Host.waitFor("the MIDlet to go", 5, () -> MIDletBridge.getMIDletContext(amark) == null);
        assertNotSame(amark, MIDletBridge.getCurrentMIDlet());
    }

    /** A standard run of every benchmark, its results form and its scores. */
    @Test
    public void standardRunOfEveryBenchmark() throws Exception {
        // nosleep=1 is passed on as the amark.nosleep system property.
        Host.start("nosleep=1");
        List menu = (List) Host.current();
        Host.select(0);
        String results = Host.results(180);
        // A standard run uses a 96 by 54 canvas.
        assertEquals(96, BenchmarkCanvas.canvasWidth);
        assertEquals(54, BenchmarkCanvas.canvasHeight);
        assertAllBenchmarks(results);
        // Every line after the form's first character must have been printed, ending with the
        // platform's line separator.
        for (String line : results.substring(1).split("\n")) {
            assertTrue("printed: " + line, Host.printed().contains(line + System.lineSeparator()));
        }

        // the geometric mean of the AvgFPS values, leaving out the lines without one
        Matcher m = LINE.matcher(results);
        double logSum = 0;
        int scores = 0;
        while (m.find()) {
            // Lines without an AvgFPS are left out of the mean, just as applyScore leaves out a
            // score of -1.
            if (m.group(3) != null) {
                logSum += Math.log(Double.parseDouble(m.group(3)));
                scores++;
            }
        }
        assertTrue(scores >= 8);
        Matcher mean = Pattern.compile("Geomean of FPS values: (\\d+\\.\\d\\d)$").matcher(results);
        assertTrue(results, mean.find());
        // A tolerance of 0.02 covers each AvgFPS and the mean all being rounded to hundredths.
        assertEquals(Math.exp(logSum / scores), Double.parseDouble(mean.group(1)), 0.02);

        Host.command("menu");
        Host.waitFor("the menu", 5, () -> Host.current() == menu);
    }

    /** The mosaic, run as a run runs it; no strip grows past its 16 pixels while the others catch up. */
    @Test
    public void mosaicStripsStayWithinTheirSixteenPixels() throws Exception {
        Host.start();
        // This uses the standard run's canvas size, so the mosaic steps as it would in a run.
        BenchmarkCanvas.setRequestedSize(96, 54);
        MosaicDemo mosaic = new MosaicDemo() {
            public boolean step() {
                boolean more = super.step();
                for (int i = 0; i < 8; i++) {
                    // The scales are 16.16, so a scale of 65536 draws exactly 16 pixels, and
                    // anything below 69632 still rounds down to 16.
                    assertTrue("column " + i, (16 * columnScale[i] >> 16) <= 16);
                    assertTrue("row " + i, (16 * rowScale[i] >> 16) <= 16);
                }
                return more;
            }
        };
        BenchmarkResult result = mosaic.runBenchmark(Host.amark);
        assertTrue(result.message, result.message.endsWith(" ms"));
        // By the end, the first row has grown past the unit scale.
        assertTrue(mosaic.rowScale[0] > mosaic.unitScale);
    }

    /** A fullscreen run, whose first benchmark is skipped while it runs. */
    @Test
    public void fullscreenRunWithSkip() throws Exception {
        Host.start("nosleep=1");
        Host.select(1);
        Host.waitFor("the startup benchmark", 10, () -> Host.current() instanceof StartupTest);
        StartupTest startup = (StartupTest) Host.current();
        // A titleY below 80 is taken to mean that frames have been drawn, so the skip arrives
        // during the run.
        Host.waitFor("the first frames", 10, () -> startup.titleY < 80);
        Host.command("skip");
        String results = Host.results(180);
        // In fullscreen, the canvas size is taken from the shown canvas and is not fixed.
        assertEquals(startup.getWidth(), BenchmarkCanvas.canvasWidth);
        assertEquals(startup.getHeight(), BenchmarkCanvas.canvasHeight);
        assertAllBenchmarks(results);
        assertTrue(results, results.contains("\nstartup : [SKIPPED]\n3d-lines : "));
        // Only the first benchmark may be skipped; every line after it must have run.
        assertFalse(results, results.substring(results.indexOf("3d-lines")).contains("[SKIPPED]"));
    }
}
