/*
 * Benchmarks textured triangle filling with a spinning cube. Each step rebuilds a fixed-point
 * model matrix from the angle, transforms the 36 cube vertices and projects them to 16.16 screen
 * x,y pairs. drawScene then fills the camera-facing triangles, with a frames-per-second figure at
 * the bottom, until ten seconds have passed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TexturedMapTest extends BenchmarkCanvas {

	Image texture;
	int modelMatrix[] = {
			65536, 0, 0, 
			0, 65536, 0, 
			0, 0, 65536, 
			0, 0, 65536*30
	};
	int rotationMatrix[] = {
			65536, 0, 0, 
			0, 65536, 0, 
			0, 0, 65536, 
			0, 0, 65536*30
	};
	int faceCount = 12;
	int cameraVerts[] = new int[600];
	int screenVerts[] = new int[400];
	int triVertA[] = new int[] { 30*65536, 0*65536, 0, 0};
	int triVertB[] = new int[] { 60*65536, 30*65536, 0, 64*65536};
	int triVertC[] = new int[] { 0*65536, 60*65536, 64*65536, 64*65536};
    
	/**
	 * Six 16.16 texture values per triangle, u and v for each corner; each row of twelve covers
	 * the two triangles of one cube side.
	 */
	int faceUvs[] = {
			0,0,0,64*65536,64*65536,64*65536,64*65536,64*65536,64*65536,0,0,0,
			0,0,0,64*65536,64*65536,64*65536,64*65536,64*65536,64*65536,0,0,0,
			0,0,0,64*65536,64*65536,64*65536,64*65536,64*65536,64*65536,0,0,0,
			0,0,0,64*65536,64*65536,64*65536,64*65536,64*65536,64*65536,0,0,0,
			0,0,0,64*65536,64*65536,64*65536,64*65536,64*65536,64*65536,0,0,0,
			0,0,0,64*65536,64*65536,64*65536,64*65536,64*65536,64*65536,0,0,0,
	};
	/**
	 * Integer x, y, z triples, three per triangle, forming a cube of side 80 centred on the
	 * origin.
	 */
	int cubeVerts[] = {
			
			-40,-40,-40,-40,40,-40,
			40,40,-40,40,40,-40,
			40,-40,-40,-40,-40,-40,
	
			40,-40,-40,40,40,-40,
			40,40,40,40,40,40,
			40,-40,40,40,-40,-40,
	
			40,-40,40,40,40,40,
			-40,40,40,-40,40,40,
			-40,-40,40,40,-40,40,
	
			-40,-40,40,-40,40,40,
			-40,40,-40,-40,40,-40,
			-40,-40,-40,-40,-40,40,
	
			-40,-40,40,-40,-40,-40,
			40,-40,-40,40,-40,-40,
			40,-40,40,-40,-40,40,
	
			-40,40,-40,-40,40,40,
			40,40,40,40,40,40,
			40,40,-40,-40,40,-40};
	
	int fps;
	int angle = 0;
	long fpsWindowStart, benchStart, frameCount = 0;

	public String getName() { return "tmap"; }
	
	
	
	public void init() {
		try {
			texture = Image.createImage("/zucc2.png");
		}
		catch (Exception e) { System.out.println("not found!"); }
		fpsWindowStart = System.currentTimeMillis();
		frameCount=0;
		frameDelay=0;
		benchStart = fpsWindowStart;
	}
	
	private void drawScene() {
		// cancella lo sfondo
		backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
		backGraphics.setColor(0xff9900);
		backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
		
		int i = 0;
		int j = 0;
		for (int tri=0; tri<faceCount; tri++) {
			
			// Each triangle takes six screenVerts and six faceUvs entries. Only triangles whose
			// signed area in whole pixels is negative are filled, so faces wound the other way and
			// zero-area ones are skipped.
			int px0 = triVertA[0] = screenVerts[i++];
			int py0 = triVertA[1] = screenVerts[i++];
			int px1 = triVertB[0] = screenVerts[i++];
			int py1 = triVertB[1] = screenVerts[i++];
			int px2 = triVertC[0] = screenVerts[i++];
			int py2 = triVertC[1] = screenVerts[i++];
			
			// assegna le coordinate della texture
			
			triVertA[2] = faceUvs[j++];
			triVertA[3] = faceUvs[j++];
			triVertB[2] = faceUvs[j++];
			triVertB[3] = faceUvs[j++];
			triVertC[2] = faceUvs[j++];
			triVertC[3] = faceUvs[j++];
			
			// scarta la faccia se non e' rivolta verso la camera
			if (((px1>>16) - (px0>>16))*((py2>>16) - (py0>>16)) - 
				((px2>>16) - (px0>>16))*((py1>>16) - (py0>>16)) <0) {
			
			// rasterizza la faccia
				Rasterizer.fillTexturedTriangle(backGraphics, triVertA, triVertB, triVertC,
						canvasWidth, canvasHeight, texture);
			}
		}
		// The rasterizer gives back the clip it was handed, the whole view; it is set again before
		// the text.
		backGraphics.setClip(0, 0, canvasWidth, canvasHeight);
		backGraphics.setColor(0,0,0);
		backGraphics.drawString("fps:"+fps, canvasWidth>>1, canvasHeight-1, Graphics.HCENTER|Graphics.BASELINE);
	}
	
	public boolean step() {
		// Every ten frames, fps becomes frames times 1000 over elapsed milliseconds; 10 frames in
		// 500 ms gives 20.
		if (frameCount==10) {
			long curTime = System.currentTimeMillis();
			long deltaTime = curTime - fpsWindowStart;
			if (deltaTime!=0)
				fps = (int)(1000*frameCount/deltaTime);
			frameCount=0;
			fpsWindowStart=curTime;
		}
		frameCount++;
		// stop dopo 10 secondi
		addWork(1);
		FixedMath.setRotationY(modelMatrix, angle);
		FixedMath.setRotationX(rotationMatrix, angle);
		Renderer3D.multiplyMatrices(modelMatrix, rotationMatrix, modelMatrix);
		modelMatrix[11]=160*65536;
		angle+=8;
		
		// trasvorma ogni vertice
		FixedMath.transformVertices(cubeVerts, cameraVerts, modelMatrix, faceCount*3);
		FixedMath.projectVertices(cameraVerts, screenVerts, faceCount*3, canvasWidth, canvasHeight);
	
		// The time check comes after the transform, so the last step's work is counted but not
		// drawn.
		if (System.currentTimeMillis()-benchStart > 10000)
			return false;
		drawScene();
		throttle();
		return true;
	}
}
