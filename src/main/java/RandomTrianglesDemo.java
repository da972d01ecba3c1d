/*
 * Times one pass of drawing 100 random filled triangles. step first fills triangleData with seven
 * ints per triangle, a 24-bit colour then three 16.16 corner points, and draws a two-line caption.
 * Only then does it start the clock, so the random generation is not timed. It returns false after
 * this single pass.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;

class RandomTrianglesDemo extends BenchmarkCanvas
{
    // fast access screen coordinates
    int[] pointA = {0x1e0000, 0x00000};
    int[] pointB = {0x3c0000, 0x1e0000};
    int[] pointC = {0x00000, 0x3c0000};
    int triangleCount = 100;
    int[] triangleData = new int[7 * triangleCount];
    long startTime;
    static Random random = new Random();
    int phaseCounter = 0;
    int index = 0;
    int stepSize = 1;
    int mode = 2;

    public String getName()
    {
        return "100-triangles";
    }

    public void init()
    {
        finished = true;
        frameDelay = 0;
    }

    public boolean step()
    {
            int dataIndex = 0;
            for ( int i = 0; i < triangleCount; i++ )
            {
                // Masking keeps the low 24 bits as an RGB colour.
                triangleData[dataIndex++] = random.nextInt() & 0x00ffffff;
                // % keeps the sign of nextInt, so each coordinate falls between -(width - 1) and
                // width - 1 before the shift to 16.16. A corner can therefore lie left of or above
                // the canvas.
                triangleData[dataIndex++] = ( random.nextInt() % canvasWidth  ) << 16;
                triangleData[dataIndex++] = ( random.nextInt() % canvasHeight ) << 16;
                triangleData[dataIndex++] = ( random.nextInt() % canvasWidth  ) << 16;
                triangleData[dataIndex++] = ( random.nextInt() % canvasHeight ) << 16;
                triangleData[dataIndex++] = ( random.nextInt() % canvasWidth  ) << 16;
                triangleData[dataIndex++] = ( random.nextInt() % canvasHeight ) << 16;
            }

            backGraphics.setColor( 0x00ffffff );
            // Clears the band around y = 30 where the two caption lines meet.
            backGraphics.fillRect( 0, 20, canvasWidth, 30 - 3 );
            backGraphics.setColor( 0x00000000 );
            backGraphics.drawString( "rendering", canvasWidth >> 1, 30, Graphics.BOTTOM | Graphics.HCENTER  );
            backGraphics.drawString( "random triangles", canvasWidth >> 1, 30, Graphics.TOP | Graphics.HCENTER  );
            throttle();
            startTime = System.currentTimeMillis();
            int readIndex = 0;
            for ( int i = 0; i < triangleCount; i++ )
            {
                // Reads back the same seven-int layout written above: the colour first, then A, B
                // and C.
                backGraphics.setColor( triangleData[readIndex++] );
                pointA[0] = triangleData[readIndex++];
                pointA[1] = triangleData[readIndex++];
                pointB[0] = triangleData[readIndex++];
                pointB[1] = triangleData[readIndex++];
                pointC[0] = triangleData[readIndex++];
                pointC[1] = triangleData[readIndex++];
                Rasterizer.fillTriangle( backGraphics, pointA, pointB, pointC, canvasWidth, canvasHeight );
            }
            throttle();
            return false;
    }
}
