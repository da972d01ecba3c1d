/*
 * The settings Amark reads at start and at the start of a run.
 */
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Tests check how Amark reacts to its start properties. Each test starts the MIDlet through Host
 * with property strings, sometimes picks a menu entry, and then checks the printed text, the
 * current Displayable and the static fields of BenchmarkCanvas. Those static fields are read right
 * after the run each test starts, so they show that run's settings.
 */
public class SettingsTest {

    @Test
    public void startTestStdShowsDeviceInfoThenRunsAtStandardSize() throws Exception {
        Host.start("startTest=std", "singleTest=chunky1");
        String results = Host.results(30);
        assertTrue(results, results.startsWith("\nchunky1 : Score = "));
        String printed = Host.printed();
        // The "test1:" device line must come before the benchmark's result line.
        assertTrue(printed, printed.indexOf("test1:") < printed.indexOf("chunky1 : "));
        // With startTest=std the canvas is 96 by 54 pixels.
        assertEquals(96, BenchmarkCanvas.canvasWidth);
        assertEquals(54, BenchmarkCanvas.canvasHeight);
        assertTrue(BenchmarkCanvas.sleepEnabled);
    }

    @Test
    public void startTestFullRunsAtFullSize() throws Exception {
        Host.start("startTest=full", "singleTest=chunky1");
        Host.results(30);
        // With startTest=full the canvas takes the width and height of the displayed screen.
        assertEquals(Host.current().getWidth(), BenchmarkCanvas.canvasWidth);
        assertEquals(Host.current().getHeight(), BenchmarkCanvas.canvasHeight);
    }

    @Test
    public void unrecognisedStartTestShowsTheMenu() throws Exception {
        Host.start("startTest=huge");
        // An unknown size is reported and ignored, so the menu appears instead of a run.
        Host.waitFor("the menu", 5, () -> Host.current() instanceof List);
        assertTrue(Host.printed().contains("unrecognised test size 'huge': ignored"));
    }

    /** iter, singleTest, exitAtEnd and nosleep together: two passes of one benchmark. */
    @Test
    public void iterSingleTestExitAtEndAndNosleep() throws Exception {
        Amark amark = Host.start("iter=2", "singleTest=startup", "exitAtEnd=1", "nosleep=1");
        Host.select(0);
        Set<Displayable> shown = new HashSet<Displayable>();
        // Each distinct canvas seen while polling counts as one pass; polling ends once the MIDlet
        // has no context.
        Host.waitFor("the MIDlet to go after its results", 60, () -> {
            Displayable d = Host.current();
            if (d instanceof BenchmarkCanvas) {
                assertTrue(d.toString(), d instanceof StartupTest);
                shown.add(d);
            }
            return MIDletBridge.getMIDletContext(amark) == null;
        });
        // Two distinct StartupTest canvases show that iter=2 built a new canvas for each pass.
        assertEquals(2, shown.size());
        String printed = Host.printed();
        int line = printed.indexOf("startup : ");
        assertTrue(printed, line >= 0);
        // The two passes print only one result line.
        assertEquals(line, printed.lastIndexOf("startup : "));
        assertTrue(printed, printed.contains("Geomean of FPS values: "));
        assertNotSame(amark, MIDletBridge.getCurrentMIDlet());
        assertFalse(BenchmarkCanvas.sleepEnabled);
    }

    @Test
    public void badIterShowsNoResults() throws Exception {
        Host.start("iter=twice");
        List menu = (List) Host.current();
        Host.select(0);
        Host.waitFor("the message", 10, () -> Host.printed().contains("bad iter property 'twice'"));
        // The pause leaves time for a run to start, so the check that the menu is still shown
        // means something.
        Thread.sleep(200);
        assertEquals(menu, Host.current());
        assertFalse(Host.printed().contains("Geomean"));
    }
}
