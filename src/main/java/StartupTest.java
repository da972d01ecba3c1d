/*
 * Animates a splash screen as the first benchmark. For five seconds the title rises toward a
 * quarter of the height and the white bars slide in to x 4. After that they drift down and left
 * until step returns false past seven seconds.
 */
import javax.microedition.lcdui.Graphics;

class StartupTest extends BenchmarkCanvas {

	int titleY=80;
	int barX = -50;
	int stripeY=0;
	int fadeTextA=200;
	int fadeTextB=200;
	long startTime;

	public String getName() { return "startup"; }

	public void init() {
		startTime = System.currentTimeMillis();
	}

	private void drawSplash() {
		backGraphics.setColor(0x000080);
		backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);

		backGraphics.setColor(0xffffff);
		int cury = stripeY;
		for (int i=0; i<5; i++) {
			backGraphics.fillRect(barX, cury, 12, 20);
			cury+=30;
		}
		backGraphics.setColor(0xf0f0f0);
		backGraphics.drawString("Amark 1.3", halfWidth, titleY, Graphics.HCENTER | Graphics.BASELINE);
		backGraphics.drawString("by Jane Doe", halfWidth, titleY+12, Graphics.HCENTER | Graphics.BASELINE);
		backGraphics.drawString("amark.example", halfWidth, titleY+24, Graphics.HCENTER | Graphics.BASELINE);
		backGraphics.drawString("EXAMPLE LABS", halfWidth, titleY+36, Graphics.HCENTER | Graphics.BASELINE);
	}

	public boolean step() {
		// stop dopo 7 secondi
		long timeFromStart = System.currentTimeMillis() - startTime;

		addWork(1);
		if (timeFromStart>5000) {
			if (fadeTextA>-4)
				fadeTextA--;
			if (fadeTextA>-4)
				fadeTextB--;
			titleY++;
			barX--;
			if (timeFromStart>7000)
				return false;
		}
		else {
			if (fadeTextA>0)
				fadeTextA--;
			if (fadeTextB>0)
				fadeTextB--;
			if (titleY>halfHeight/2)
				titleY--;
			if (barX<4)
				barX++;
		}
		// stripeY runs from 0 down to -28 and then wraps, so the bars, spaced 30 pixels apart,
		// scroll upward without end.
		stripeY--;
		if (stripeY==-29)
			stripeY=0;
		drawSplash();
		throttle();
		return true;
	}
}
