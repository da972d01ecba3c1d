/*
 * Renderer3D: its scene tree, matrix product, camera, projection and culling.
 */
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test gets its own 40 by 40 image and renderer. Drawing is checked by counting pure black
 * pixels, so the tests rely on clearScreen leaving none.
 */
public class Renderer3DTest {

    static final int ONE = 65536;
    Image image;
    Renderer3D renderer;

    @BeforeClass
    public static void device() throws Exception {
        Host.device();
    }

    @Before
    public void blank() {
        image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        renderer = new Renderer3D(40, 40, image, g);
        renderer.clearScreen();
    }

    int blackPixels() {
        int[] rgb = new int[40 * 40];
        image.getRGB(rgb, 0, 40, 0, 0, 40, 40);
        int count = 0;
        for (int p : rgb) {
            // The alpha bits are masked off, so only the colour is compared.
            if ((p & 0xffffff) == 0) {
                count++;
            }
        }
        return count;
    }

    /** A mesh of one edge from x -50 to 50 at y 0, z 0. */
    int edge() {
        // Two vertices joined by one index pair; the renderer gives this sphere a radius of 50.
        return renderer.createMesh(new int[] { -50 * ONE, 0, 0, 50 * ONE, 0, 0 }, new int[] { 0, 1 });
    }

    @Test
    public void sceneTree() {
        int root = renderer.createNode();
        int child = renderer.createNode();
        int mesh = edge();
        // Each id carries its kind in the TYPE_MASK bits.
        assertEquals(Renderer3D.TYPE_NODE, root & Renderer3D.TYPE_MASK);
        assertEquals(Renderer3D.TYPE_MESH, mesh & Renderer3D.TYPE_MASK);
        // A mesh cannot be a parent: addChild gives -1, while a successful add gives 0.
        assertEquals(-1, renderer.addChild(mesh, child));
        assertEquals(0, renderer.addChild(root, child));
        assertEquals(0, renderer.addChild(child, mesh));

        // a mesh id is no root: nothing is selected yet, so nothing is drawn
        renderer.selectObject(mesh);
        renderer.render();
        assertEquals(0, blackPixels());

        // the default camera puts the edge 50 ahead: drawn across the middle row, moved by its node
        renderer.selectObject(root);
        renderer.render();
        int drawn = blackPixels();
        assertTrue(drawn > 5);
        blank();
        // The translation row moves the edge 10 units down the y axis. It must draw as many pixels
        // as before, yet leave the middle row empty.
        int[] up = { ONE, 0, 0, 0, ONE, 0, 0, 0, ONE, 0, -10 * ONE, 0 };
        root = renderer.createNode();
        renderer.addChild(root, edge());
        renderer.setMatrix(root, up);
        renderer.selectObject(root);
        renderer.render();
        assertEquals(drawn, blackPixels());
        int[] row = new int[40];
        image.getRGB(row, 0, 40, 0, 20, 40, 1);
        assertTrue(Arrays.stream(row).allMatch(p -> (p & 0xffffff) != 0));
    }

    @Test
    public void multiplyMatrices() {
        // With row vectors, the result is left times right. Left's first row (0, 1, 0) selects
        // right's second row (0, 3, 0), and the translation (1, 2, 3) becomes (2, 6, 3 + 10).
        int[] left = { 0, ONE, 0, -ONE, 0, 0, 0, 0, ONE, ONE, 2 * ONE, 3 * ONE };
        int[] right = { 2 * ONE, 0, 0, 0, 3 * ONE, 0, 0, 0, ONE, 0, 0, 10 * ONE };
        int[] result = new int[12];
        Renderer3D.multiplyMatrices(left, right, result);
        int[] expected = { 0, 3 * ONE, 0, -2 * ONE, 0, 0, 0, 0, ONE, 2 * ONE, 6 * ONE, 13 * ONE };
        assertArrayEquals(expected, result);
        // The product must come out the same when the result array is also the left input.
        Renderer3D.multiplyMatrices(left, right, left);
        assertArrayEquals(expected, left);
    }

    /** The points, x, y, z each, as the camera that lookAt set sees them. */
    int[] viewed(int... points) throws Exception {
        // The camera matrix that lookAt builds is private, so it is read through reflection.
        Field field = Renderer3D.class.getDeclaredField("matrix");
        field.setAccessible(true);
        int[] out = new int[points.length];
        // Unlike FixedMath's version, this takes 16.16 input triples.
        Renderer3D.transformVertices(points, out, (int[]) field.get(renderer), points.length / 3);
        return out;
    }

    @Test
    public void lookAtMapsTheEyeToTheOrigin() throws Exception {
        renderer.lookAt(10 * ONE, 20 * ONE, 30 * ONE, 3 * ONE, 0, 4 * ONE, 0, ONE, 0);
        for (int v : viewed(10 * ONE, 20 * ONE, 30 * ONE)) {
            // 64 is 1/1024 of a unit, which allows for fixed-point rounding in lookAt.
            assertEquals(0, v, 64);
        }
    }

    @Test
    public void lookAtLooksFromTheEyeToTheTarget() throws Exception {
        // from (10, 0, 10) to the origin: the target lies straight ahead, about 14.14 away, and up stays up
        renderer.lookAt(10 * ONE, 0, 10 * ONE, 0, 0, 0, 0, ONE, 0);
        int[] out = viewed(0, 0, 0, 0, 5 * ONE, 0);
        // The distance from (10, 0, 10) to the origin is the square root of 200, about 14.14. The
        // point 5 units up keeps that depth and stays 5 units up.
        int[] expected = { 0, 0, (int) (Math.sqrt(200) * ONE), 0, 5 * ONE, (int) (Math.sqrt(200) * ONE) };
        for (int i = 0; i < 6; i++) {
            assertEquals("coordinate " + i, expected[i], out[i], ONE / 50);
        }
    }

    @Test
    public void projectVerticesClipFlags() {
        renderer.setClipPlanes(ONE, 100 * ONE);
        int[] view = { 0, 0, 10 * ONE, 5 * ONE, 5 * ONE, ONE, 0, 0, 100 * ONE, 0, 0, -ONE };
        int[] screen = new int[8];
        Arrays.fill(screen, 7);
        byte[] flags = new byte[4];
        renderer.projectVertices(view, screen, flags, 4);
        // z 10 lies between the planes and gets no flag; z 1.0 on the near plane and z -1.0 get
        // 0x10, and z 100 on the far plane gets 0x20.
        assertArrayEquals(new byte[] { 0, 0x10, 0x20, 0x10 }, flags);
        // Only the unflagged vertex is projected, to the centre (20, 20); the flagged ones leave
        // the prefilled 7s alone.
        assertArrayEquals(new int[] { 20 * ONE, 20 * ONE, 7, 7, 7, 7, 7, 7 }, screen);
    }

    @Test
    public void renderCullsBySphere() {
        int root = renderer.createNode();
        renderer.addChild(root, edge());
        renderer.selectObject(root);
        // The prefilled 7s show whether render transformed any vertices at all.
        Arrays.fill(renderer.viewVertices, 7);

        // the camera puts the edge's sphere (radius 50) at z 50: wholly before a near plane at 101
        renderer.setClipPlanes(101 * ONE, 200 * ONE);
        renderer.render();
        assertEquals(7, renderer.viewVertices[0]);
        // The sphere at z 50 lies wholly beyond a far plane at -101, so it is culled again.
        renderer.setClipPlanes(-200 * ONE, -101 * ONE);
        renderer.render();
        assertEquals(7, renderer.viewVertices[0]);
        renderer.setClipPlanes(ONE, 100 * ONE);
        renderer.render();
        // Once it is inside the planes, the first vertex (-50, 0, 0) is seen at x -50 and z 50.
        assertEquals(-50 * ONE, renderer.viewVertices[0]);
        assertEquals(50 * ONE, renderer.viewVertices[2]);
    }

    @Test
    public void fixedSqrt() {
        assertEquals(2 * ONE, Renderer3D.fixedSqrt(4 * ONE));
        assertEquals(207530, Renderer3D.fixedSqrt(10 * ONE));
        // One half comes out as 0, not about 0.707.
        assertEquals(0, Renderer3D.fixedSqrt(ONE / 2));
        assertEquals(0, Renderer3D.fixedSqrt(0));
    }
}
