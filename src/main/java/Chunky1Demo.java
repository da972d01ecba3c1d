/*
 * Draws one full-screen bitmap through Rasterizer.drawPixelGrid and returns false after that
 * single pass.
 */
import javax.microedition.lcdui.Graphics;

class Chunky1Demo extends BenchmarkCanvas
{
    private int[] pixels;

    public String getName()
    {
        return "chunky1";
    }

    public void init()
    {
        finished = true;
        pixels = new int [ canvasWidth * canvasHeight ];
        for ( int y = 0; y < canvasHeight; y++ )
        {
            for ( int x = 0; x < canvasWidth; x++ )
            {
                // Each pixel holds its own position, y in the high 16 bits and x in the low 16, so
                // x = 5, y = 3 gives 0x00030005.
                pixels[ y * canvasWidth + x ] = ( y << 16 ) | x;
            }
        }
        frameDelay = 0;
    }

    public boolean step()
    {
        backGraphics.drawString( "drawing chunky1 bitmap", canvasWidth >> 1, 30, Graphics.BOTTOM | Graphics.HCENTER  );
        throttle();
        Rasterizer.drawPixelGrid( pixels, backGraphics, canvasWidth, canvasHeight );
        throttle();
        return false;
    }
}
