/*
 * Test helper: runs Amark in MicroEmulator's headless host inside the test JVM, on the system class
 * loader so that the tests see the MIDlet's own classes, and gives it commands the way the emulator
 * does, through the display's command listener. What the MIDlet prints is kept for the tests.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

class Host {

    static final String[] SETTINGS = { "startTest", "iter", "singleTest", "exitAtEnd", "nosleep" };

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static Amark amark;
    static DisplayAccess display;

    /** Starts a new Amark with the given amark.* system properties ("name=value"), as a user would. */
    static synchronized Amark start(String... settings) throws Exception {
        for (String name : SETTINGS) {
            System.clearProperty("amark." + name);
        }
        for (String setting : settings) {
            int eq = setting.indexOf('=');
            System.setProperty("amark." + setting.substring(0, eq), setting.substring(eq + 1));
        }
        BenchmarkCanvas.sleepEnabled = true;
        synchronized (printed) {
            printed.reset();
        }
        if (amark == null) {
            System.setProperty("java.awt.headless", "true");
            System.setOut(new PrintStream(new TeeStream(System.out), true));
            Headless.main(new String[] { "--appclassloader", "system", "Amark" });
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        amark = (Amark) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(amark).getDisplayAccess();
        waitFor("the MIDlet's first screen", 10, () -> display.getCurrent() != null);
        return amark;
    }

    /** Makes sure the emulator's device is there, for tests that draw on their own. */
    static void device() throws Exception {
        if (amark == null) {
            start();
        }
    }

    static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    static Displayable current() {
        return display.getCurrent();
    }

    /** Chooses a menu entry, as the emulator does for a List's select key. */
    static void select(int index) {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        display.commandAction(List.SELECT_COMMAND, list);
    }

    /** Gives the command with this label from the screen that is showing. */
    static void command(String label) {
        Displayable shown = current();
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display.commandAction(c, shown);
                return;
            }
        }
        fail("no command '" + label + "' on " + shown);
    }

    /** The text of a Form, its items joined. */
    static String text(Displayable d) {
        Form f = (Form) d;
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < f.size(); i++) {
            s.append(((StringItem) f.get(i)).getText());
        }
        return s.toString();
    }

    /** Waits for a run to show its results form: the one whose text has the geometric mean line. */
    static String results(int seconds) throws Exception {
        waitFor("the results form", seconds,
                () -> current() instanceof Form && text(current()).contains("Geomean of FPS values: "));
        return text(current());
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, int seconds, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static class TeeStream extends java.io.OutputStream {
        private final PrintStream out;

        TeeStream(PrintStream out) {
            this.out = out;
        }

        public void write(int b) {
            out.write(b);
            synchronized (printed) {
                printed.write(b);
            }
        }

        public void write(byte[] b, int off, int len) {
            out.write(b, off, len);
            synchronized (printed) {
                printed.write(b, off, len);
            }
        }
    }
}
