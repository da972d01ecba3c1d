/*
 * FixedMath: the table sine and cosine, the rotations and the transform and projection of the demos.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FixedMathTest {

    static final int ONE = 65536;

    @Test
    public void sineAndCosineAtTheQuarterTurns() {
        int[] sines = { 0, ONE, 0, -ONE };
        int[] cosines = { ONE, 0, -ONE, 0 };
        for (int quarter = 0; quarter < 4; quarter++) {
            // Each quarter turn is 128 angle units, where the table gives exactly 0 or plus or
            // minus 65536.
            assertEquals(sines[quarter], FixedMath.sin(quarter * 128));
            assertEquals(cosines[quarter], FixedMath.cos(quarter * 128));
        }
        // An eighth turn: 65536 times the square root of one half is 46340.95, which rounds to
        // 46341.
        assertEquals(46341, FixedMath.sin(64));
    }

    @Test
    public void anglesWrap() {
        for (int angle = 0; angle < 512; angle += 37) {
            assertEquals(FixedMath.sin(angle), FixedMath.sin(angle + 512 * 1000));
            assertEquals(-FixedMath.sin(angle), FixedMath.sin(-angle));
            assertEquals(FixedMath.cos(angle), FixedMath.cos(-angle));
        }
        // Integer.MAX_VALUE & 511 is 511, which is one unit short of a full turn.
        assertEquals(-FixedMath.sin(1), FixedMath.sin(Integer.MAX_VALUE));
    }

    @Test
    public void rotationsTurnTheAxes() {
        int[] m = new int[12];
        int[] out = new int[3];
        FixedMath.setRotationY(m, 128);
        // The inputs are whole units, so the unit z vector comes out as 16.16.
        FixedMath.transformVertices(new int[] { 0, 0, 1 }, out, m, 1);
        assertArrayEquals(new int[] { ONE, 0, 0 }, out);
        FixedMath.setRotationX(m, 128);
        FixedMath.transformVertices(new int[] { 0, 1, 0 }, out, m, 1);
        assertArrayEquals(new int[] { 0, 0, ONE }, out);
        FixedMath.setSpin(m, 128);
        FixedMath.transformVertices(new int[] { 1, 0, 0 }, out, m, 1);
        assertArrayEquals(new int[] { 0, ONE, 0 }, out);
        // the tumble: about x, then about y
        FixedMath.setRotation(m, 128);
        FixedMath.transformVertices(new int[] { 0, 1, 0 }, out, m, 1);
        assertArrayEquals(new int[] { ONE, 0, 0 }, out);
    }

    @Test
    public void transformVerticesTakesWholeUnits() {
        // This scales y by 2 and moves z by 100.
        int[] m = { ONE, 0, 0, 0, 2 * ONE, 0, 0, 0, ONE, 0, 0, 100 * ONE };
        int[] out = new int[6];
        // For (3, -4, 5): y is -4 * 2 = -8 and z is 5 + 100 = 105.
        FixedMath.transformVertices(new int[] { 3, -4, 5, -1, 1, -1 }, out, m, 2);
        assertArrayEquals(new int[] { 3 * ONE, -8 * ONE, 105 * ONE, -ONE, 2 * ONE, 99 * ONE }, out);
    }

    @Test
    public void projectVertices() {
        // view 100 by 60: centre (50, 30), scale 30; y grows downward
        int[] in = { 0, 0, 10 * ONE, ONE, ONE, 2 * ONE, 5 * ONE, 5 * ONE, ONE, 5 * ONE, 5 * ONE, -ONE };
        int[] out = new int[8];
        FixedMath.projectVertices(in, out, 4, 100, 60);
        assertArrayEquals(new int[] { 50 * ONE, 30 * ONE, 65 * ONE, 15 * ONE, -ONE, -ONE, -ONE, -ONE }, out);
    }
}
