/*
 * Runs a menu-driven graphics benchmark suite as a MIDlet. A menu choice, or an amark-startTest
 * setting at launch, stores the test size and starts a worker thread. That thread's run method
 * executes each BenchmarkCanvas in a fixed order, keeps one BenchmarkResult per test, and then
 * shows a form listing them with a summary score. The UI thread and the worker share
 * skipRequested, which the skip command sets and each test start clears, both under this object's
 * lock.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Amark extends MIDlet implements Runnable, CommandListener {
	
	private Display display;
	private List menuList;
	private Command menuCommand = new Command("menu", Command.BACK, 1);
	private Command skipCommand = new Command("skip", Command.BACK, 1);
	private Command okCommand = new Command("ok", Command.BACK, 1);
	private boolean skipRequested;
	
	/** when this is non-null, only the benchmark that matches will be run */
	private String singleTestName;


	/** sizes used for testing. if they're less or equal to 0, the benchmarks will run fullscreen. */
	private int testWidth, testHeight;
	
	/**
	 * Looks up amark-<what> as an application property first, then amark.<what> as a system
	 * property; returns null when neither is set.
	 */
	private String readSetting(String what) {
		String s = getAppProperty("amark-" + what);
		if (s==null)
			s = System.getProperty("amark." + what);
		return s;
	}
	
	public Amark() {
		display=Display.getDisplay(this);
		menuList = new List("Amark 1.3", List.IMPLICIT);
		menuList.append("[standard]", null);
		menuList.append("[fullscreen]", null);
		menuList.append("test JVM", null);
		menuList.append("about", null);
		menuList.append("exit", null);
		menuList.setCommandListener(this);
		
		// A startTest setting bypasses the menu: std uses 96 by 54 and full passes -1 for full
		// screen. Device info is shown first and stays up until the worker puts its first test
		// canvas on screen.
		String s = readSetting("startTest");
		if (s!=null) {
			showDeviceInfo();
			if (s.equals("std")) startTestRun(96, 54);
			else if (s.equals("full")) startTestRun(-1, -1);
			else {
				System.out.println("unrecognised test size '"+s+"': ignored");
				display.setCurrent(menuList);
			}
		}
		else display.setCurrent(menuList);
	}

	public void startApp() throws MIDletStateChangeException {
	}

	public void pauseApp() {
	}

	public void destroyApp( boolean unconditional ) throws MIDletStateChangeException {
		notifyDestroyed();
	}
	
	/**
	 * Synchronized to pair with the locked writes in commandAction and runTest, which happen on
	 * the UI and worker threads.
	 */
	public synchronized boolean isSkipped() {
		return skipRequested;
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c==okCommand)
			display.setCurrent(menuList);
		if (c==menuCommand)
			display.setCurrent(menuList);
		// Skip only raises the flag and does not stop the worker. Menu selections are matched by
		// index, so the cases below must follow the order of the append calls in the constructor.
		if (c==skipCommand) {
			synchronized(this) {
				skipRequested=true;
			}
		}
		else if (c==List.SELECT_COMMAND) {
			int i=((List)d).getSelectedIndex();
			switch(i) {
			case 0: startTestRun(96, 54); break; // standard
			case 1: startTestRun(-1, -1); break; // fullscreen
			case 2: showDeviceInfo(); break;
			case 3: showAbout(); break;
			case 4: try { destroyApp(true); } catch(MIDletStateChangeException e) {} break;
			default: break;
			}
		}
	}
	
	/**
	 * run reads these fields on the new thread; -1 for both requests full screen.
	 */
	private void startTestRun(int w, int h) {
		testWidth=w;
		testHeight=h;
		new Thread(this).start();
	}
	
	public void showAbout() {
		Form f = new Form("About");
		String s="Amark 1.3\ncreated by Jane Doe\n" +
				"Copyright 2003 by Example Labs\nhttp://amark.example";
		f.append(s);
		f.addCommand(okCommand);
		f.setCommandListener(this);
		display.setCurrent(f);
	}
	
	/** result set for the benchmark tests */
	private static final int resultSlots=13;
	private BenchmarkResult[] results = new BenchmarkResult[resultSlots];
	private int resultCount;
	
	/**
	 * With a single test name set, every other test returns here without using a result slot.
	 * Anything runBenchmark throws is stored as a [FAILED] result so later tests still run.
	 * resultSlots must be at least the number of runTest calls per pass.
	 */
	private void runTest(BenchmarkCanvas test) {
		if (singleTestName!=null && !singleTestName.equals(test.getName()))
			return;
		System.gc();
		try {
			test.addCommand(skipCommand);
			test.setCommandListener(this);
			display.setCurrent(test);
			// Cleared before each benchmark so a skip from an earlier test is not carried over.
			synchronized(this) {
				skipRequested=false;
			}
			results[resultCount]=test.runBenchmark(this);
		}
		catch(Throwable t) {
			System.out.println("test " + test.getName() + " threw exception " + t);
			t.printStackTrace();
			results[resultCount]=new BenchmarkResult(test, "[FAILED]");
		}
		resultCount++;
	}
	
	public void run() {
		BenchmarkCanvas.setRequestedSize(testWidth, testHeight);
		if (readSetting("nosleep")!=null)
			BenchmarkCanvas.sleepEnabled = false;
		
		// see if it wants to run the test a number of times consecutively
		String s = System.getProperty("amark.iter");
		// iter, singleTestName and exitAtEnd are read only as system properties, not through
		// readSetting; an unparsable iter ends the thread without showing any results.
		int iter=1;
		if (s!=null) {
			try { iter = Integer.parseInt(s); }
			catch(NumberFormatException ne) {
				System.out.println("bad iter property '"+s+"'");
				return;
			}
		}		
		
		// see if it wants to run a single benchmark
		singleTestName = System.getProperty("amark.singleTest");
		
		for (int i=0; i<iter; i++) {
			// resultCount restarts every pass, so with iter above 1 only the last pass is shown;
			// iter of 0 or less runs nothing and shows only the summary line.
			resultCount=0;
			runTest(new StartupTest());
			runTest(new LinesDemo());
			runTest(new StarsDemo());
			runTest(new ShapesDemo());
			runTest(new FlagDemo());
			runTest(new RandomTrianglesDemo());
			runTest(new Chunky1Demo());
			runTest(new Chunky2Demo());
			runTest(new FractalDemo());
			runTest(new MosaicDemo());
			runTest(new ZoomDemo());
			runTest(new TexturedMapTest());
			runTest(new VoxelDemo());
		}

		showResults();
		if (System.getProperty("amark.exitAtEnd")!=null) {
			try { destroyApp(true); } catch (Exception e) {}
		}
	}
	
	/**
	 * Any exception while probing the device is swallowed and no form is shown.
	 */
	private void showDeviceInfo() {
		try {
			CapabilityCanvas cc = new CapabilityCanvas(display);
			Form f = new Form("Amark results");
			f.addCommand(menuCommand);
			f.setCommandListener(this);
			appendLine(f, "width:" + cc.width);
			appendLine(f, "height:" + cc.height);
			appendLine(f, "iscolor:" + cc.isColor);
			appendLine(f, "colors:" + cc.numColors);
			appendLine(f, "offImage:" + cc.hasBuffer);
			appendLine(f, "offImageMutable:" + cc.bufferMutable);
			appendLine(f, "offGraphics:" + cc.hasBufferGraphics);
			appendLine(f, "doubleBuffer:" + cc.doubleBuffered);
			appendLine(f, "pointerEvents:" + cc.hasPointerEvents);
			appendLine(f, "pointerMotion:" + cc.hasPointerMotion);
			appendLine(f, "repeatEvents:" + cc.hasRepeatEvents);
			appendLine(f, "totalMemory:" + cc.totalMemory);
			appendLine(f, "freeMemory:" + cc.freeMemory);
			appendLine(f, "configuration:" + cc.configuration);
			appendLine(f, "profiles:" + cc.profiles);
			appendLine(f, "encoding:" + cc.encoding);
			appendLine(f, "test1:" + cc.graphicsReady);
			display.setCurrent(f);
		}
		catch (Exception e) {
		}
	}
	
	private void appendLine(Form f, String s) {
		f.append("\n"+s);
		System.out.println(s);
	}
	
	private void showResults() {
		Form f = new Form("Amark results");
		f.addCommand(menuCommand);
		f.setCommandListener(this);
		// reset must come before the loop and computeScoreText after it, with one applyScore for
		// each listed result.
		BenchmarkResult.reset();
		
		for (int i=0; i<resultCount; i++) {
			BenchmarkResult result = results[i];
			appendLine(f, result.toString());
			result.applyScore();
		}
		
		appendLine(f, "Geomean of FPS values: " + BenchmarkResult.computeScoreText());
		display.setCurrent(f);
	}
}
