/*
 * Benchmarks filled-triangle drawing with a rotating ring of 27 flat triangles. init lays out the
 * triangles in the z = 0 plane, each one a further 90 angle units round and 4 units closer to the
 * centre than the last. step turns the transform about Y, sets its distance to 100.0, transforms
 * and projects the 81 vertices through FixedMath and fills every triangle with Rasterizer. It
 * samples the frame rate every 10 frames and returns false once 10 seconds have passed since init.
 */
import javax.microedition.lcdui.Graphics;

class ShapesDemo extends BenchmarkCanvas
{
    // transformation matrix
    int[] transform = {65536, 0, 0, 0, 65536, 0, 0, 0, 65536, 0, 0, 1966080};
    int shapeCount = 27;
    int[] vertices = new int[600];
    int[] projected = new int[600];
    int[] screenCoords = new int[400];
    // fast access screen coordinates
    int[] pointA = {0x1e0000, 0x00000};
    int[] pointB = {0x3c0000, 0x1e0000};
    int[] pointC = {0x00000, 0x3c0000};
    int fps;
    int rotationStep = 0;
    int color = 0x00000000;
    long lastFpsTime;
    long startTime;
    long frameCount = 0;

    public String getName()
    {
        return "shapes";
    }

    public void init()
    {
        int index = 0;
        int[] vertices = this.vertices;
        int angle = 0;
        int radius = 120;
        for ( int i = 0; i < shapeCount; i++ )
        {
            // A
            vertices[index++] = radius * FixedMath.sin( angle ) >> 16;
            vertices[index++] = radius * FixedMath.cos( angle ) >> 16;
            vertices[index++] = 0;
            // B
            vertices[index++] = ( radius - 20 ) * FixedMath.sin( angle - 30 ) >> 16;
            vertices[index++] = ( radius - 20 ) * FixedMath.cos( angle - 30 ) >> 16;
            vertices[index++] = 0;
            // C
            vertices[index++] = ( radius - 20 ) * FixedMath.sin( angle + 30 ) >> 16;
            vertices[index++] = ( radius - 20 ) * FixedMath.cos( angle + 30 ) >> 16;
            vertices[index++] = 0;

            angle += 90;
            radius -= 4;
        }
        lastFpsTime = System.currentTimeMillis();
        frameCount = 0;
        frameDelay = 0;
        startTime = lastFpsTime;
    }

    private void drawShapes()
    {
        backGraphics.setColor( 0x00ffffff );
        backGraphics.fillRect( 0, 0, canvasWidth, canvasHeight );
        backGraphics.setClip( 0, 0, canvasWidth, canvasHeight );
        backGraphics.setColor( color );

        int index = 0;
        for ( int i = 0; i < shapeCount; i++ )
        {
            pointA[0] = screenCoords[index++];
            pointA[1] = screenCoords[index++];
            pointB[0] = screenCoords[index++];
            pointB[1] = screenCoords[index++];
            pointC[0] = screenCoords[index++];
            pointC[1] = screenCoords[index++];
            Rasterizer.fillTriangle( backGraphics, pointA, pointB, pointC, canvasWidth, canvasHeight );
        }

        backGraphics.setColor( 0x00, 0x00, 0x00 );
        backGraphics.drawString( "fps:" + fps, canvasWidth >> 1, canvasHeight - 1, Graphics.BOTTOM | Graphics.HCENTER );
    }

    public boolean step()
    {
        if ( frameCount == 10 )
        {
            long now = System.currentTimeMillis();
            long elapsed = now - lastFpsTime;
            // When elapsed is 0, the previous fps is kept rather than dividing by zero.
            if ( elapsed != 0 ) fps = (int) ((frameCount * 1000) / elapsed);
            frameCount = 0;
            lastFpsTime = now;
        }
        frameCount++;
        addWork( 1 );

        FixedMath.setRotationY( transform, rotationStep );
        // Set after setRotationY, so the distance is 100.0 whatever setRotationY leaves in the
        // translation row.
        transform[11] = 100 << 16;
        rotationStep += 4;
        FixedMath.transformVertices( vertices, projected, transform, shapeCount * 3 );
        FixedMath.projectVertices( projected, screenCoords, shapeCount * 3, canvasWidth, canvasHeight );

        if ( System.currentTimeMillis() - startTime > 10000 )
        {
            // The buffers are dropped before returning, so drawShapes does not run on this step
            // and the memory can be reclaimed.
            vertices = null;
            projected = null;
            screenCoords = null;
            System.gc();
            return false;
        }
        drawShapes();
        throttle();
        return true;
    }
}
