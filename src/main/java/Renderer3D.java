/*
 * Draws wireframe meshes held in a flat scene graph of fixed-point 16.16 matrices onto an LCDUI
 * Graphics. Nodes and meshes are created through allocateId, which grows parallel per-type arrays,
 * and are referred to by ints whose top byte is the type and whose low 24 bits are the slot.
 * render starts at the selected node. It first composes every node's local matrix with its
 * parent's world matrix, using the camera matrix set by lookAt for the root, then walks the tree
 * again to cull, transform, project and draw each mesh child. The viewVertices, screenVertices and
 * scratch buffers are shared by every mesh.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Renderer3D
{
    private int width;
    private int height;
    /**
     * Fixed-point copies use 16.16 format, so a 176-pixel width gives fixedWidth 176 << 16 =
     * 11534336.
     */
    private int fixedWidth;
    private int fixedHeight;
    private int halfWidth;
    private int halfHeight;
    private int fixedHalfWidth;
    private int fixedHalfHeight;

    private Image image;
    private Graphics graphics;

    /**
     * frameCount counts frames since the last fps sample, lastFrameTime is the millisecond time of
     * that sample, and fps holds the last computed rate.
     */
    long frameCount;
    long lastFrameTime;
    int fps;

    /**
     * Camera matrix, used as the parent transform of the selected root. Every 12-int matrix here
     * has three 16.16 rotation rows followed by a translation row. This default is the identity
     * with z translation 3276800, that is 50.0, and lookAt overwrites it.
     */
    private int[] matrix = {65536, 0, 0, 0, 65536, 0, 0, 0, 65536, 0, 0, 3276800};

    // line color
    public int lineColor = 0;
    /**
     * Output of transformVertices for one mesh at three ints per vertex, so a mesh may have at
     * most 100 vertices. screenVertices holds two ints per vertex for the same limit.
     */
    int[] viewVertices = new int[300];
    int[] screenVertices = new int[200];
    
    /**
     * Receives the transformed bounding-sphere centre in isSphereVisible.
     */
    private final int[] scratch = new int[3];

    /**
     * Both clip distances are eye-space z in 16.16. The near default is 1.0, and the far default
     * 655360 * 1000 is 10000.0.
     */
    private int nearPlane = 65536;       // clipping near plane
    private int farPlane  = 655360 * 1000; // clipping far plane
    private int focalScale = 1;       // scale for screen x and y after perspective divide

    /**
     * Integer squares in 16.16, squareTable[i] = i*i << 16 for i from 0 to 126, searched by
     * fixedSqrt. The largest entry, 126*126 << 16, still fits in an int.
     */
    static final int[] squareTable = new int [127];
    static
    {
        for (int i = 0; i < 127; i++ )
        {
            squareTable[i] = i * i << 16;
        }
    }

    // type bits
    protected static final int TYPE_NODE     = 0x01000000;
    /**
     * Only TYPE_NODE and TYPE_MESH are handled by allocateId, transformNode and drawTree. An id is
     * its type ORed with a slot index, so mesh slot 2 is 0x04000002.
     */
    protected static final int TYPE_CAMERA   = 0x02000000;
    protected static final int TYPE_LIGHT    = 0x03000000;
    protected static final int TYPE_MESH     = 0x04000000;
    protected static final int TYPE_MATERIAL = 0x05000000;
    protected static final int TYPE_TEXTURE  = 0x06000000;
    // masks
    protected static final int TYPE_MASK = 0xff000000;
    /**
     * ID_MASK strips the type byte to give the slot index into the per-type arrays.
     */
    protected static final int ID_MASK   = 0x00ffffff;
    // vertex clip flags
    private static final byte FLAG_BEHIND_NEAR = 0x10;
    /**
     * projectVertices writes FLAG_BEHIND_NEAR or FLAG_BEYOND_FAR for clipped vertices and 0
     * otherwise. drawEdges draws an edge only when both end flags are 0.
     */
    private static final byte FLAG_BEYOND_FAR  = 0x20;
    private static final byte FLAG_INSIDE      = 0x01;
    private static final byte FLAG_OUTSIDE     = 0x02;
    private static final byte FLAG_EDGE        = 0x04;
    private static final byte FLAG_MARK        = 0x08;

    private int backgroundColor = 0x00ffffff; // white
    /**
     * Slot of the root node drawn by render. A value of -1 means nothing is selected, and render
     * then does nothing.
     */
    private int selectedId = -1;

    /**
     * Index k of localMatrices, worldMatrices and children belongs to node k, and all three grow
     * together in allocateId. matrixCount is the next free node slot.
     */
    private int matrixCount = 0;
    private int[][]  localMatrices  = new int[0][];
    private int[][]  worldMatrices  = new int[0][];
    private int[][]  children       = new int[0][];

    /**
     * Mesh slots are kept the same way. meshVertices holds x, y, z triples, lineIndices holds
     * pairs of vertex indices, boundingSpheres holds centre x, y, z and radius, and clipFlags
     * holds one byte per vertex from the last projection.
     */
    private int meshCount = 0;
    private int[][] meshVertices     = new int[0][];
    private int[][] lineIndices = new int[0][];
    private int[][] boundingSpheres = new int[0][];
    private byte[][] clipFlags       = new byte[0][];

    /**
     * Derives the half sizes used as the projection centre. setFieldOfView is called last because
     * it reads halfWidth and halfHeight.
     */
    public Renderer3D( int viewWidth, int viewHeight, Image image, Graphics graphics )
    {
        width = viewWidth;
        height = viewHeight;
        fixedWidth = width << 16;
        fixedHeight = height << 16;
        halfWidth = width >> 1;
        halfHeight = height >> 1;
        fixedHalfWidth = halfWidth << 16;
        fixedHalfHeight = halfHeight << 16;
        this.image = image;
        this.graphics = graphics;
        setFieldOfView( 3 << 20 );
    }

    public void clearScreen()
    {
        // The clip is reset first so the fill covers the whole view, whatever clip an earlier draw
        // left.
        graphics.setClip( 0, 0, width, height );
        graphics.setColor( backgroundColor );
        graphics.fillRect( 0, 0, width, height );
    }

    public void drawFps()
    {
            // The rate is sampled once every 20 frames, so 20 frames in 800 ms gives 20 * 1000 /
            // 800 = 25. Between samples, or when no time has passed, the last value is drawn again.
            if ( frameCount == 20 )
            {
                long now = System.currentTimeMillis();
                long elapsed = now - lastFrameTime;
                if ( elapsed != 0 ) fps = (int) (( frameCount * 1000L ) / elapsed );
                frameCount = 0;
                lastFrameTime = now;
            }
            frameCount++;
            graphics.setColor( 0 );
            graphics.drawString( "fps:" + fps, width >> 1, height - 1, Graphics.BOTTOM | Graphics.HCENTER );
    }


    /**
     * Computes result = left * right for 12-int affine matrices with row vectors. Each 16.16
     * product is summed in a long and shifted back by 16. Left's translation row is rotated by
     * right's 3x3 part, and then right's translation is added. transformNode calls it as local
     * times parent, so a child's points are moved by its own matrix before its parent's.
     */
    public static final void multiplyMatrices( int[] left, int[] right, int[] result )
    {
        long r00 = right[ 0];
        long r01 = right[ 1];
        long r02 = right[ 2];
        long r10 = right[ 3];
        long r11 = right[ 4];
        long r12 = right[ 5];
        long r20 = right[ 6];
        long r21 = right[ 7];
        long r22 = right[ 8];

        // first row
        long v0 = left[ 0];
        long v1 = left[ 1];
        long v2 = left[ 2];
        result[ 0] = ( int )( v0 * r00 + v1 * r10 + v2 * r20 >> 16 );
        result[ 1] = ( int )( v0 * r01 + v1 * r11 + v2 * r21 >> 16 );
        result[ 2] = ( int )( v0 * r02 + v1 * r12 + v2 * r22 >> 16 );

        // second row
        v0 = left[ 3];
        v1 = left[ 4];
        v2 = left[ 5];
        result[ 3] = ( int )( v0 * r00 + v1 * r10 + v2 * r20 >> 16 );
        result[ 4] = ( int )( v0 * r01 + v1 * r11 + v2 * r21 >> 16 );
        result[ 5] = ( int )( v0 * r02 + v1 * r12 + v2 * r22 >> 16 );

        // third row
        v0 = left[ 6];
        v1 = left[ 7];
        v2 = left[ 8];
        result[ 6] = ( int )( v0 * r00 + v1 * r10 + v2 * r20 >> 16 );
        result[ 7] = ( int )( v0 * r01 + v1 * r11 + v2 * r21 >> 16 );
        result[ 8] = ( int )( v0 * r02 + v1 * r12 + v2 * r22 >> 16 );

        // bottom row
        v0 = left[ 9];
        v1 = left[10];
        v2 = left[11];
        result[ 9] = ( int )( v0 * r00 + v1 * r10 + v2 * r20 >> 16 ) + right[ 9];
        result[10] = ( int )( v0 * r01 + v1 * r11 + v2 * r21 >> 16 ) + right[10];
        result[11] = ( int )( v0 * r02 + v1 * r12 + v2 * r22 >> 16 ) + right[11];
    }

    /**
     * The transform pass must run before drawTree, which reads the world matrices it fills.
     */
    public void render()
    {
        if ( selectedId == -1 )
        {
            return;
        }

        // recursive rendering
        transformNode( selectedId, matrix );
        drawTree( selectedId );
    }

    /**
     * Build a matrix looking at target
     */
    public final void lookAt( int eyeX, int eyeY, int eyeZ, int targetX, int targetY, int targetZ,
                              int upX, int upY, int upZ )
    {
        // Builds a camera basis into matrix: columns s (side), u1 (true up) and f (forward, from the
        // eye to the target), then a translation row.
        int[] m = matrix;

        // forward direction
        long fX = ( long ) targetX - eyeX;
        long fY = ( long ) targetY - eyeY;
        long fZ = ( long ) targetZ - eyeZ;
        // normalize f
        long temp = fixedSqrt( ( int ) ( fX * fX >> 16 ) + ( int ) ( fY * fY >> 16 ) + ( int ) ( fZ * fZ >> 16 ) );
        if ( temp != 0 )
        {
            // Shifting left 16 before dividing by the 16.16 length keeps the quotient in 16.16. A
            // vector (3.0, 4.0, 0) has length 5.0 and becomes about (0.6, 0.8, 0), with x = 39321.
            fX = ( fX << 16 ) / temp;
            fY = ( fY << 16 ) / temp;
            fZ = ( fZ << 16 ) / temp;
        }

        // normalize up
        long uX = upX;
        long uY = upY;
        long uZ = upZ;
        temp = fixedSqrt( ( int ) ( uX * uX >> 16 ) + ( int ) ( uY * uY >> 16 ) + ( int ) ( uZ * uZ >> 16 ) );
        if ( temp != 0 )
        {
            uX = ( uX << 16 ) / temp;
            uY = ( uY << 16 ) / temp;
            uZ = ( uZ << 16 ) / temp;
        }

        // s = up cross f
        long sX = ( uY * fZ - uZ * fY ) >> 16;
        long sY = ( -uX * fZ + uZ * fX ) >> 16;
        long sZ = ( uX * fY - uY * fX ) >> 16;

        // u1 = f cross s
        long u1X = ( fY * sZ - fZ * sY ) >> 16;
        long u1Y = ( -fX * sZ + fZ * sX ) >> 16;
        long u1Z = ( fX * sY - fY * sX ) >> 16;

        m[ 0] = ( int ) sX;
        m[ 1] = ( int ) u1X;
        m[ 2] = ( int ) fX;
        m[ 3] = ( int ) sY;
        m[ 4] = ( int ) u1Y;
        m[ 5] = ( int ) fY;
        m[ 6] = ( int ) sZ;
        m[ 7] = ( int ) u1Z;
        m[ 8] = ( int ) fZ;
        // translation to eye position
        long eX = eyeX;
        long eY = eyeY;
        long eZ = eyeZ;
        // transformVertices computes v * M + t. Putting the eye itself through this matrix gives
        // eX*sX + eY*sY + eZ*sZ + m[9] = 0 on each axis, so the eye maps to the origin.
        m[ 9] = ( int ) ( -eX * sX - eY * sY - eZ * sZ >> 16 );
        m[10] = ( int ) ( -eX * u1X - eY * u1Y - eZ * u1Z >> 16 );
        m[11] = ( int ) ( -eX * fX - eY * fY - eZ * fZ >> 16 );
    }

    /**
     * Initialise matrix as the identity matrix
     */
    private static final void setIdentity( int[] m )
    {
        m[ 0] = 0x00010000;
        m[ 1] = 0;
        m[ 2] = 0;
        m[ 3] = 0;
        m[ 4] = 0x00010000;
        m[ 5] = 0;
        m[ 6] = 0;
        m[ 7] = 0;
        m[ 8] = 0x00010000;
        m[ 9] = 0;
        m[10] = 0;
        m[11] = 0;
    }

    /**
     * Fills worldMatrices for nodeId and then, depth first, for every descendant node. Mesh
     * children are skipped here and handled by drawTree. Each node's world array is written in
     * place and passed by reference as its children's parent transform.
     */
    private void transformNode( int nodeId, int[] parentTransform )
    {
        final int i = nodeId & ID_MASK;
        int[] worldMatrix = worldMatrices[i];

        // transform the local matrix by parent world matrix, storing result in world matrix
        multiplyMatrices( localMatrices[i], parentTransform, worldMatrix );

        final int[] childIds = children[i];

        // transform children
        for ( int id : childIds )
        {
            switch ( id & TYPE_MASK )
            {
            case TYPE_NODE:
                transformNode( id, worldMatrix );
                break;
            }
        }
    }

    /**
     * Each mesh is drawn with the world matrix of the node that owns it, which transformNode must
     * already have filled. Children are visited in the order addChild appended them.
     */
    private void drawTree( int nodeId )
    {
        final int i = nodeId & ID_MASK;
        int[] worldMatrix = worldMatrices[i];

        // draw children
        for ( int id : children[i] )
        {
            switch ( id & TYPE_MASK )
            {
            case TYPE_NODE:
                drawTree( id );
                break;
            case TYPE_MESH:
                drawMesh( id, worldMatrix );
                break;
            }
        }
    }

    /**
     * Applies matrix to vertexCount packed x, y, z triples as row vectors. Each output coordinate
     * is the 16.16 dot product of the input with a matrix column, summed in a long, shifted by 16,
     * plus the translation. With the identity and translation (0, 0, 50.0), the point (1.0, 2.0,
     * 3.0) becomes (1.0, 2.0, 53.0).
     */
    public static final void transformVertices( int[] input, int[] output, int[] matrix, int vertexCount )
    {
        // load input matrix values into locals
        int m00 = matrix[ 0];
        int m01 = matrix[ 1];
        int m02 = matrix[ 2];
        int m10 = matrix[ 3];
        int m11 = matrix[ 4];
        int m12 = matrix[ 5];
        int m20 = matrix[ 6];
        int m21 = matrix[ 7];
        int m22 = matrix[ 8];
        int tX = matrix[ 9];
        int tY = matrix[10];
        int tZ = matrix[11];

        int index = 0;
        for ( int i = 0; i < vertexCount; i++ )
        {
            // transform vertex
            long v0 = input[index + 0];
            long v1 = input[index + 1];
            long v2 = input[index + 2];
            output[index + 0] = ( int ) ( v0 * m00 + v1 * m10 + v2 * m20 >> 16 ) + tX;
            output[index + 1] = ( int ) ( v0 * m01 + v1 * m11 + v2 * m21 >> 16 ) + tY;
            output[index + 2] = ( int ) ( v0 * m02 + v1 * m12 + v2 * m22 >> 16 ) + tZ;
            index += 3;
        }
    }

    /**
     * Divides x and y by eye-space z, scales by focalScale and moves the origin to the view
     * centre, writing 16.16 screen coordinates at two ints per vertex. Vertices at or before the
     * near plane, or at or beyond the far plane, are only flagged, and their output slots keep
     * older values. outputIndex still advances, so vertex k always sits at 2k, which drawEdges
     * relies on.
     */
    public final void projectVertices( int[] input, int[] output, byte[] clipFlags, int vertexCount )
    {
        int inputIndex = 0;
        int outputIndex = 0;

        for ( int i = 0; i < vertexCount; i++ )
        {
            // project vertex
            long v0 = ( long ) input[inputIndex++] << 16;
            long v1 = ( long ) input[inputIndex++] << 16;
            long v2 = input[inputIndex++];
            if ( v2 <= nearPlane )   // clip
            {
                clipFlags[i] = FLAG_BEHIND_NEAR;
            }
            else if ( v2 >= farPlane )
            {
                clipFlags[i] = FLAG_BEYOND_FAR;
            }
            else
            {
                output[outputIndex    ] = ( int ) ( v0 / v2 ) * focalScale + fixedHalfWidth;
                // y is negated, unlike x, because screen rows grow downward.
                output[outputIndex + 1] = ( int ) ( -v1 / v2 ) * focalScale + fixedHalfHeight;
                clipFlags[i] = 0;
            }
            outputIndex += 2;
        }
    }

    /**
     * Draw the edges defined by the given index array using projected vertices
     */
    public final void drawEdges( Graphics graphics, int[] projectedVertices, byte[] clipFlags, int[] indices )
    {
        graphics.setColor( lineColor );
        int edgeCount = indices.length;
        for ( int i = 0; i < edgeCount; i += 2 )
        {
            // Flags are never negative, so their sum is 0 only when both ends were projected. An
            // edge with either end clipped is dropped whole rather than cut, and indices must have
            // even length.
            if ( ( clipFlags[indices[i]] + clipFlags[indices[i + 1]] ) == 0 )
            {
                // Vertex index k maps to screen slots 2k and 2k+1. Shifting by 16 truncates the
                // 16.16 coordinates to whole pixels.
                int idx1 = indices[i]     << 1;
                int idx2 = indices[i + 1] << 1;
                int x1 = projectedVertices[idx1    ];
                int y1 = projectedVertices[idx1 + 1];
                int x2 = projectedVertices[idx2    ];
                int y2 = projectedVertices[idx2 + 1];

                graphics.drawLine( x1 >> 16, y1 >> 16, x2 >> 16, y2 >> 16 );
            }
        }
    }

    /**
     * Culls the mesh by its bounding sphere first. Only when it may be visible are its vertices
     * moved into viewVertices, projected into screenVertices, and its edges drawn using this
     * mesh's own clipFlags.
     */
    private void drawMesh( int meshId, int[] transform )
    {
        final int i = meshId & ID_MASK;
        final int[] vertices = meshVertices[i];
        final int[] indices = lineIndices[i];
        final int[] boundingSphere = boundingSpheres[i];
        final byte[] clipFlags = this.clipFlags[i];

        if ( isSphereVisible( boundingSphere, transform ) )
        {
            transformVertices( vertices, viewVertices, transform, vertices.length / 3 );
            projectVertices( viewVertices, screenVertices, clipFlags, vertices.length / 3 );
            drawEdges( graphics, screenVertices, clipFlags, indices );
        }
    }

    /**
     * Both values are eye-space z in 16.16, read by projectVertices and isSphereVisible. With near
     * at 0 or above, any projected z is above near and so never zero at the divide.
     */
    public void setClipPlanes( int nearPlane, int farPlane )
    {
        this.nearPlane = nearPlane;
        this.farPlane  = farPlane;
    }

    /** Sets perspective divide to approximate the given horizontal field of view */
    public void setFieldOfView( int fovX )
    {
        // 23592960 is 360 degrees in 16.16 fixed point
        int halfFovX  = ( int ) ( fovX * 512L / 23592960 ) >> 1;

        // focalScale is the smaller half dimension times the sine over the cosine of the half
        // angle, negated. It is computed with int division, so the ratio is truncated.
        int fovFocalScale = Math.min( halfWidth, halfHeight );
        focalScale = -fovFocalScale * FixedMath.sin( halfFovX ) / ( FixedMath.cos( halfFovX ) );
    }

    /**
     * Only the z range is tested, so meshes off to the sides are still projected. The sphere is
     * rejected when its centre lies more than its radius in front of the near plane or beyond the
     * far plane. For example, near 1.0, centre z 0 and radius 0.5 give 1.0 - 0 > 0.5, so the mesh
     * is culled.
     */
    private boolean isSphereVisible( int[] boundingSphere, int[] transformation )
    {
        // transform the sphere's center into eye space
        transformVertices( boundingSphere, scratch, transformation, 1 );
        final int sphereZ = scratch[2];
        final int sphereRadius = boundingSphere[3];

        if ( nearPlane - sphereZ > sphereRadius ) return false;
        if ( sphereZ - farPlane  > sphereRadius ) return false;
        return true;
    }

    public final void drawBackground( Graphics graphics )
    {
        // Draws the constructor's image, if one was given, at the top left, using the Graphics
        // passed in rather than the stored one.
        if ( image != null )
        {
            graphics.drawImage( image, 0, 0, Graphics.LEFT | Graphics.TOP );
        }
    }

    public void setBackgroundColor( int r, int g, int b )
    {
        // Each of r, g and b must be 0 to 255, since a larger value spills into the neighbouring
        // channel.
        backgroundColor = ( r << 16 ) | ( g << 8 ) | b;
    }

    /** Selection */

    public final void selectObject( int id )
    {
        // Ids of any other type are ignored, and the earlier selection stays.
        if ( ( id & TYPE_MASK ) != TYPE_NODE ) return;
        selectedId  = id & ID_MASK;
    }

    /** Creation */

    public int createNode()
    {
        // New nodes start with an identity local matrix and no children, and their world matrix is
        // filled later by render. The returned id carries TYPE_NODE, so setMatrix, addChild and
        // selectObject accept it.
        final int id = allocateId( TYPE_NODE );
        localMatrices[id]  = new int[12];
        worldMatrices[id]  = new int[12];
        children[id]       = new int[0];
        setIdentity( localMatrices[id]  );
        return id | TYPE_NODE;
    }

    public void setMatrix( int nodeId, int[] matrix )
    {
        if ( ( nodeId & TYPE_MASK ) != TYPE_NODE ) return;
        // Copies the first 12 ints, so the caller may change its array afterwards without
        // affecting the node. matrix must hold at least 12 ints.
        System.arraycopy( matrix, 0, localMatrices[nodeId & ID_MASK], 0, 12 );
    }

    public final int addChild( int parentId, int childId )
    {
        // Returns -1 for a non-node parent and 0 otherwise. The child id is stored with its type
        // bits, which transformNode and drawTree switch on. The child is not checked, so adding
        // the same id twice visits it twice.
        if ( ( parentId & TYPE_MASK ) != TYPE_NODE ) return -1;
        final int childCount = children[parentId & ID_MASK].length;
        int[] newChildren = new int[ childCount + 1];
        System.arraycopy( children[parentId & ID_MASK], 0, newChildren, 0, childCount );
        newChildren[childCount] = childId;
        children[parentId & ID_MASK] = newChildren;
        return 0;
    }

    public final int createMesh( int[] vertices, int[] indices )
    {
        // vertices is kept by reference, so later changes to the caller's array change the mesh
        // but not its stored bounding sphere. The array must hold at least one vertex, because
        // computeBounds reads the first three ints.
        int id = allocateId( TYPE_MESH );
        meshVertices[id]     = vertices;
        lineIndices[id] = indices;
        clipFlags[id]        = new byte[vertices.length];
        boundingSpheres[id]  = new int[4];
        computeBounds( vertices, boundingSpheres[id] );
        return id | TYPE_MESH;
    }

    /** Private methods */

    private void computeBounds( int[] vertices, int[] boundingSphere )
    {
        // Takes the axis-aligned box of all vertices, uses its midpoint as the centre and half its
        // diagonal as the radius. For example, x from -2.0 to 2.0, y from 0 to 6.0 and z 0 give
        // centre (0, 3.0, 0) and radius fixedSqrt(13.0), about 3.67.
        int xMax = vertices[0];
        int xMin = xMax;
        int yMax = vertices[1];
        int yMin = yMax;
        int zMax = vertices[2];
        int zMin = zMax;
        for ( int i = 3, len = vertices.length; i < len; )
        {
            int v = vertices[i++];
            if ( v > xMax ) xMax = v;
            if ( v < xMin ) xMin = v;
            v = vertices[i++];
            if ( v > yMax ) yMax = v;
            if ( v < yMin ) yMin = v;
            v = vertices[i++];
            if ( v > zMax ) zMax = v;
            if ( v < zMin ) zMin = v;
        }

        final long cX = boundingSphere[0] = ( xMin + xMax ) >> 1;
        final long cY = boundingSphere[1] = ( yMin + yMax ) >> 1;
        final long cZ = boundingSphere[2] = ( zMin + zMax ) >> 1;
        final long xd = cX - xMin;
        final long yd = cY - yMin;
        final long zd = cZ - zMin;
        // Squared differences are summed in longs as 32.32 values and shifted to 16.16 before the
        // root is taken.
        boundingSphere[3] = fixedSqrt(
            ( int ) ( ( xd * xd + yd * yd + zd * zd ) >> 16 ) );
    }

    private int[][] expandIntMatrix( int[][] array )
    {
        // Returns a copy one slot longer. The new last slot is null until the caller fills it.
        int[][] newArray = new int[array.length + 1][];
        System.arraycopy( array, 0, newArray, 0 , array.length );
        return newArray;
    }

    private byte[][] expandByteMatrix( byte[][] array )
    {
        byte[][] newArray = new byte[array.length + 1][];
        System.arraycopy( array, 0, newArray, 0 , array.length );
        return newArray;
    }

    private int allocateId( int type )
    {
        // Grows every array of the given type by one and returns the new slot. Node and mesh slots
        // are counted separately, so both can be 0 and only the type bits tell them apart. Any
        // other type returns -1 without growing anything.
        int id = -1;
        switch ( type )
        {
        case TYPE_NODE:
            localMatrices  = expandIntMatrix( localMatrices );
            worldMatrices  = expandIntMatrix( worldMatrices );
            children       = expandIntMatrix( children );
            id = matrixCount++;
            break;
        case TYPE_MESH:
            meshVertices     = expandIntMatrix( meshVertices    );
            lineIndices = expandIntMatrix( lineIndices );
            boundingSpheres  = expandIntMatrix( boundingSpheres );
            clipFlags        = expandByteMatrix( clipFlags );
            id = meshCount++;
            break;
        }
        return id;
    }

    /**
     * Fast approximate square root in fixed point math.
     */
    static final int fixedSqrt( int f )
    {
        // Searches linearly for the largest i with i*i <= f, then adds the remainder f - i*i
        // divided by 2i, the slope of the square at i. For example, f = 10.0 gives i = 3,
        // remainder 1.0, and 196608 + 65536 / 6 = 207530, about 3.167. Inputs below 1.0 return 0,
        // inputs above 126*126 extrapolate from i = 126, and f must not be negative.
        int i = 0;
        while ( i < 127 && ( squareTable[i] - f ) <= 0 ) i++;
        i--;
        f -= squareTable[i];
        int ans = i << 16;
        if ( i != 0 ) ans += f / ( i + i );
        return ans;
    }
}
