/*
 * Probes what the device and its LCDUI implementation support, and records each result in a public
 * field. The constructor tries to create a mutable off-screen image and its Graphics, asks the
 * Display and the Canvas about colour and input events, and reads memory figures and system
 * properties. paint then records whether drawing the buffer and a test screen succeeded. Each
 * risky step has its own try block, so a failure leaves only that flag false and the later probes
 * still run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class CapabilityCanvas extends Canvas
{
    public int width;
    public int height;
    public boolean hasBuffer = false;
    public boolean bufferMutable = false;
    public boolean hasBufferGraphics = false;
    public boolean isColor = false;
    public int numColors;
    public boolean doubleBuffered = false;
    public boolean hasPointerEvents = false;
    public boolean hasPointerMotion = false;
    public boolean hasRepeatEvents = false;
    public long totalMemory;
    public long freeMemory;
    public String configuration;
    public String profiles;
    public String encoding;
    public boolean graphicsReady = false;
    public boolean painted = false;
    public boolean bufferPainted = false;
    public boolean testPainted = false;
    Image buffer;
    Graphics bufferGraphics;

    /**
     * Key and pointer handlers are empty, since the canvas only reports whether such events exist.
     */
    protected void keyPressed( int keyCode ){}
    protected void keyRepeated( int keyCode ){}
    protected void keyReleased( int keyCode ){}
    protected void pointerPressed( int x, int y ){}
    protected void pointerReleased( int x, int y ){}
    protected void pointerDragged( int x, int y ){}

    public CapabilityCanvas( Display display )
    {
        width = getWidth();
        height = getHeight();
        try
        {
            buffer = Image.createImage( width, height );
            // bufferMutable is read only when an image was created, and a Graphics is requested
            // only from a created image.
            hasBuffer = ( buffer != null );
            if ( hasBuffer ) bufferMutable = buffer.isMutable();
        }
        catch ( Exception ex ){ hasBuffer = false; }

        if ( hasBuffer )
        {
            try
            {
                bufferGraphics = buffer.getGraphics();
                hasBufferGraphics = ( bufferGraphics != null );
            }
            catch ( Exception ex ){ hasBufferGraphics = false; }
        }
        isColor = display.isColor();
        numColors = display.numColors();
        doubleBuffered = isDoubleBuffered();
        hasPointerEvents = hasPointerEvents();
        hasPointerMotion = hasPointerMotionEvents();
        hasRepeatEvents = hasRepeatEvents();
        // Collection is requested right before the memory readings, so freeMemory reflects the
        // space left after garbage is released, where the runtime honours the request.
        System.gc();
        totalMemory = Runtime.getRuntime().totalMemory();
        freeMemory = Runtime.getRuntime().freeMemory();
        configuration = System.getProperty( "microedition.configuration" );
        profiles = System.getProperty( "microedition.profiles" );
        encoding = System.getProperty( "microedition.encoding" );
        try
        {
            if ( bufferGraphics != null )
            {
                bufferGraphics.setColor( 0 );
                bufferGraphics.fillRect( 0, 0, width, height );
                // Set only after the fill returns, so it records that the off-screen Graphics can
                // actually draw.
                graphicsReady = true;
            }
        }
        catch ( Exception ex )
        {
        }
    }

    protected void paint( Graphics graphics )
    {
        try
        {
            if ( buffer != null )
            {
                graphics.drawImage( buffer, 0, 0, Graphics.LEFT | Graphics.TOP  );
                // bufferPainted and testPainted are set only after their draws return, so a
                // throwing draw leaves them false. The test screen is then painted over the buffer
                // image.
                bufferPainted = true;
            }
        }
        catch ( Exception ex )
        {
        }
        try
        {
            graphics.setColor( 0 );
            graphics.fillRect( 0, 0, width, height );
            graphics.setColor( 0x00ffffff );
            graphics.drawString( "testing", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER  );
            graphics.drawString( "Graphics", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER  );
            testPainted = true;
        }
        catch ( Exception ex )
        {}
    }
}
