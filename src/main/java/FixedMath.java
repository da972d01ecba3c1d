/*
 * Fixed-point helpers for the demos that do their own 3D: sine and cosine from a table, rotation
 * matrices in Renderer3D's 12-int layout (three 16.16 rows for row vectors, then a translation
 * row), and the transform and projection of vertex arrays. A full turn is 512 angle units, and
 * every int angle wraps, negative ones too.
 */
class FixedMath
{
    /**
     * sineTable[i] is the 16.16 sine of i angle units for i from 0 to 128, a quarter turn. The
     * first 65 entries are built by turning a 2.30 unit vector one unit at a time, and each cosine
     * found on the way fills the mirrored entry, so entries 0 and 128 are exactly 0 and 65536.
     */
    static final int[] sineTable = new int[129];
    static
    {
        long s = 0;
        long c = 1L << 30;
        for ( int i = 0; i <= 64; i++ )
        {
            sineTable[i] = ( int ) ( ( s + ( 1 << 13 ) ) >> 14 );
            sineTable[128 - i] = ( int ) ( ( c + ( 1 << 13 ) ) >> 14 );
            // sine and cosine of one angle unit in 2.30
            long next = ( c * 1073660973L - s * 13176464L ) >> 30;
            s = ( s * 1073660973L + c * 13176464L ) >> 30;
            c = next;
        }
    }

    static int sin( int angle )
    {
        angle &= 511;
        if ( angle <= 128 ) return sineTable[angle];
        if ( angle <= 256 ) return sineTable[256 - angle];
        if ( angle <= 384 ) return -sineTable[angle - 256];
        return -sineTable[512 - angle];
    }

    static int cos( int angle )
    {
        return sin( angle + 128 );
    }

    private static void setRows( int[] m, int m00, int m01, int m02, int m10, int m11, int m12,
                                 int m20, int m21, int m22 )
    {
        m[ 0] = m00;
        m[ 1] = m01;
        m[ 2] = m02;
        m[ 3] = m10;
        m[ 4] = m11;
        m[ 5] = m12;
        m[ 6] = m20;
        m[ 7] = m21;
        m[ 8] = m22;
        m[ 9] = 0;
        m[10] = 0;
        m[11] = 0;
    }

    /** Rotation about the x axis: y turns toward z. */
    static void setRotationX( int[] m, int angle )
    {
        int s = sin( angle );
        int c = cos( angle );
        setRows( m, 65536, 0, 0, 0, c, s, 0, -s, c );
    }

    /** Rotation about the y axis: z turns toward x. */
    static void setRotationY( int[] m, int angle )
    {
        int s = sin( angle );
        int c = cos( angle );
        setRows( m, c, 0, -s, 0, 65536, 0, s, 0, c );
    }

    /** Rotation about the z axis: x turns toward y. */
    static void setSpin( int[] m, int angle )
    {
        int s = sin( angle );
        int c = cos( angle );
        setRows( m, c, s, 0, -s, c, 0, 0, 0, 65536 );
    }

    /** A tumble: the rotation about x followed by the rotation about y, by the same angle. */
    static void setRotation( int[] m, int angle )
    {
        int s = sin( angle );
        int c = cos( angle );
        int ss = ( int ) ( ( long ) s * s >> 16 );
        int sc = ( int ) ( ( long ) s * c >> 16 );
        int cc = ( int ) ( ( long ) c * c >> 16 );
        setRows( m, c, 0, -s, ss, c, sc, sc, -s, cc );
    }

    /**
     * Like Renderer3D.transformVertices, but the input triples are whole units, so each product
     * with a 16.16 matrix entry is already 16.16 and is not shifted.
     */
    static void transformVertices( int[] input, int[] output, int[] matrix, int vertexCount )
    {
        int index = 0;
        for ( int i = 0; i < vertexCount; i++ )
        {
            int x = input[index];
            int y = input[index + 1];
            int z = input[index + 2];
            output[index    ] = x * matrix[0] + y * matrix[3] + z * matrix[6] + matrix[ 9];
            output[index + 1] = x * matrix[1] + y * matrix[4] + z * matrix[7] + matrix[10];
            output[index + 2] = x * matrix[2] + y * matrix[5] + z * matrix[8] + matrix[11];
            index += 3;
        }
    }

    /**
     * Projects 16.16 x, y, z triples to 16.16 screen x, y pairs: x and y over z, scaled by the
     * smaller half dimension and centred on the view, with y growing downward. A vertex at or
     * before z = 1.0 is not divided and is put at (-1, -1), off the screen.
     */
    static void projectVertices( int[] input, int[] output, int vertexCount, int width, int height )
    {
        long scale = Math.min( width, height ) >> 1;
        int centreX = ( width >> 1 ) << 16;
        int centreY = ( height >> 1 ) << 16;
        int inputIndex = 0;
        int outputIndex = 0;
        for ( int i = 0; i < vertexCount; i++ )
        {
            long x = input[inputIndex++];
            long y = input[inputIndex++];
            long z = input[inputIndex++];
            if ( z <= 65536 )
            {
                output[outputIndex++] = -65536;
                output[outputIndex++] = -65536;
            }
            else
            {
                output[outputIndex++] = ( int ) ( ( x * scale << 16 ) / z ) + centreX;
                output[outputIndex++] = centreY - ( int ) ( ( y * scale << 16 ) / z );
            }
        }
    }
}
