/**
 * Shows a wireframe scene through Renderer3D: a hub node carrying eight cube meshes, four at
 * diagonal corners and four on the axes, each mesh under its own node. init builds this tree once.
 * Every step gives each cube node a fresh rotation plus a fixed offset, spins the hub, updates
 * lookAt with a growing distance and renders. step returns false ten seconds after init.
 */
class LinesDemo
        extends BenchmarkCanvas {
    Renderer3D renderer;
    /**
     * Eight corners of a cube, three coordinates each, at ±655360 (10 << 16).
     */
    int[] cubeVertices = {-655360, 655360, 655360, 655360, 655360, 655360, 655360, -655360, 655360, -655360, -655360, 655360, -655360, 655360, -655360, 655360, 655360, -655360, 655360, -655360, -655360, -655360, -655360, -655360};
    /**
     * Twelve edges, as pairs of indices into the eight corners.
     */
    int[] cubeEdges = {0, 1, 1, 2, 2, 3, 3, 0, 4, 5, 5, 6, 6, 7, 7, 4, 0, 4, 1, 5, 3, 7, 2, 6};
    /**
     * Twelve ints with 65536 in the three diagonal slots; reused as scratch for every setMatrix
     * call in step.
     */
    int[] transform = {65536, 0, 0, 0, 65536, 0, 0, 0, 65536, 0, 0, 0};
    int[] scratch = new int[12];
    /**
     * Advances by eight per frame, one per cube, so no two cubes share a rotation index within a
     * frame; after the first frame it is 8.
     */
    int rotIndex = 0;
    int frameIndex = 0;
    int hub;
    int corner0;
    int corner1;
    int corner2;
    int corner3;
    int axisXPos;
    int axisXNeg;
    int axisYPos;
    int axisYNeg;
    long startTime;
    private int unusedCount = 0;
    /**
     * Starts at 100 << 16 and grows by 2 << 16 per frame until it reaches 130 << 16 (8519680),
     * which takes 15 frames.
     */
    private int distance = 100 << 16;
    private int angle = 0;
    private int unusedValue = 0;

    public String getName() {
        return "3d-lines";
    }

    public void init() {
        this.frameDelay = 0;
        this.renderer = new Renderer3D(canvasWidth, canvasHeight, this.backBuffer, this.backGraphics);
        this.renderer.setBackgroundColor(255, 255, 255);
        this.hub = this.renderer.createNode();
        this.corner0 = this.renderer.createNode();
        this.corner1 = this.renderer.createNode();
        this.corner2 = this.renderer.createNode();
        this.corner3 = this.renderer.createNode();
        this.axisXPos = this.renderer.createNode();
        this.axisXNeg = this.renderer.createNode();
        this.axisYPos = this.renderer.createNode();
        this.axisYNeg = this.renderer.createNode();
        // All eight meshes are created from the same vertex and edge arrays.
        int mesh0 = this.renderer.createMesh(this.cubeVertices, this.cubeEdges);
        int mesh1 = this.renderer.createMesh(this.cubeVertices, this.cubeEdges);
        int mesh2 = this.renderer.createMesh(this.cubeVertices, this.cubeEdges);
        int mesh3 = this.renderer.createMesh(this.cubeVertices, this.cubeEdges);
        int mesh4 = this.renderer.createMesh(this.cubeVertices, this.cubeEdges);
        int mesh5 = this.renderer.createMesh(this.cubeVertices, this.cubeEdges);
        int mesh6 = this.renderer.createMesh(this.cubeVertices, this.cubeEdges);
        int mesh7 = this.renderer.createMesh(this.cubeVertices, this.cubeEdges);
        this.renderer.selectObject(this.hub);
        // These calls form a two-level tree under hub: eight nodes, each holding one mesh.
        this.renderer.addChild(this.hub, this.corner0);
        this.renderer.addChild(this.hub, this.corner1);
        this.renderer.addChild(this.hub, this.corner2);
        this.renderer.addChild(this.hub, this.corner3);
        this.renderer.addChild(this.hub, this.axisXPos);
        this.renderer.addChild(this.hub, this.axisXNeg);
        this.renderer.addChild(this.hub, this.axisYPos);
        this.renderer.addChild(this.hub, this.axisYNeg);
        this.renderer.addChild(this.corner0, mesh0);
        this.renderer.addChild(this.corner1, mesh1);
        this.renderer.addChild(this.corner2, mesh2);
        this.renderer.addChild(this.corner3, mesh3);
        this.renderer.addChild(this.axisXPos, mesh4);
        this.renderer.addChild(this.axisXNeg, mesh5);
        this.renderer.addChild(this.axisYPos, mesh6);
        this.renderer.addChild(this.axisYNeg, mesh7);
        this.startTime = System.currentTimeMillis();
    }

    public boolean step() {
        this.renderer.clearScreen();
        // matrix elements 9 and 10 hold the cube's offset from the hub
        FixedMath.setRotation(this.transform, this.rotIndex++);
        // 1966080 is 30 << 16, so the corner cubes sit at (±30, ±30) in elements 9 and 10; the
        // axis cubes use 40 << 16 on one of them.
        this.transform[9] = 1966080;
        this.transform[10] = 1966080;
        this.renderer.setMatrix(this.corner0, this.transform);
        FixedMath.setRotation(this.transform, this.rotIndex++);
        this.transform[9] = -1966080;
        this.transform[10] = 1966080;
        this.renderer.setMatrix(this.corner1, this.transform);
        FixedMath.setRotation(this.transform, this.rotIndex++);
        this.transform[9] = -1966080;
        this.transform[10] = -1966080;
        this.renderer.setMatrix(this.corner2, this.transform);
        FixedMath.setRotation(this.transform, this.rotIndex++);
        this.transform[9] = 1966080;
        this.transform[10] = -1966080;
        this.renderer.setMatrix(this.corner3, this.transform);
        FixedMath.setRotation(this.transform, this.rotIndex++);
        this.transform[9] = 2621440;
        this.transform[10] = 0;
        this.renderer.setMatrix(this.axisXPos, this.transform);
        FixedMath.setRotation(this.transform, this.rotIndex++);
        this.transform[9] = -2621440;
        this.transform[10] = 0;
        this.renderer.setMatrix(this.axisXNeg, this.transform);
        FixedMath.setRotation(this.transform, this.rotIndex++);
        this.transform[9] = 0;
        this.transform[10] = 2621440;
        this.renderer.setMatrix(this.axisYPos, this.transform);
        FixedMath.setRotation(this.transform, this.rotIndex++);
        this.transform[9] = 0;
        this.transform[10] = -2621440;
        this.renderer.setMatrix(this.axisYNeg, this.transform);
        // The hub uses its own counter, one step per frame, separate from the cubes' rotIndex.
        FixedMath.setSpin(this.transform, this.frameIndex++);
        this.renderer.setMatrix(this.hub, this.transform);
        // distance is the third coordinate of the first point. angle is never changed here, so the
        // cos/sin pair stays fixed.
        this.renderer.lookAt(0, 0, this.distance, FixedMath.cos(this.angle), 0, -FixedMath.sin(this.angle), 0, 65536, 0);
        if (this.distance < 8519680) {
            this.distance += 131072;
        }
        addWork(1L);
        this.renderer.render();
        this.renderer.drawFps();
        throttle();
        // Measured from init, not from the last frame.
        if (System.currentTimeMillis() - this.startTime > 10000L) {
            return false;
        }
        return true;
    }
}
