/*
 * Draws points, edges, colour grids and flat or textured triangles from 16.16 fixed-point
 * coordinates, where a right shift by 16 gives the whole pixel. Both triangle fillers sort the
 * vertices by row and split the triangle at the middle vertex into upper and lower halves. They
 * then step the span ends down the edges by per-row increments, drawing one clipped horizontal
 * span per row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Rasterizer {
	public final static void drawPoints(Graphics g, int[] vertices) {
		int i=0;
		int lim = vertices.length;
		while (i<lim) {
			int x = vertices[i++]>>16;
			int y = vertices[i++]>>16;
			g.drawLine(x,y,x,y);
		}
	}

	public final static void drawEdges(Graphics g, int[] vertices, int[] edges) {
		int i=0;
		int lim = edges.length;
		while(i<lim) {
			// Shifting a vertex index left by one gives the offset of its x in the packed x,y
			// array; index 3 reads vertices[6] and vertices[7].
			int e1 = edges[i++]<<1;
			int e2 = edges[i++]<<1;
			g.drawLine(vertices[e1]>>16, vertices[e1+1]>>16, 
					vertices[e2]>>16, vertices[e2+1]>>16);
		}
	}
	
	public final static void drawPixelGrid(int data[], Graphics g, int width, int height) {
		int i=0;
		for (int y=0; y<height; y++)
			for (int x=0; x<width; x++) {
				g.setColor(data[i++]);
				g.drawLine(x, y, x, y);
			}
	}
	
	public final static void drawBlockGrid(int data[], Graphics g, int width, int height, int left, int top) {
		int i=0;
		for (int y=0; y<height; y++)
			for (int x=0; x<width; x++) {
				g.setColor(data[i++]);
				g.fillRect(left+(x<<1), top+(y<<1), 2, 2);
			}
	}
	
	public static final void fillTriangle(Graphics g, int[] xy0, int[] xy1, int[] xy2, int maxX, int maxY) {
		// trasfroma in specie di numero punti intero dalla coord fixed point
		int pt0y = xy0[1]>>16;
		int pt1y = xy1[1]>>16;
		int pt2y = xy2[1]>>16;
		int[] ptTmp;
		// ordina i tre punti
		if (pt0y > pt1y) {
			ptTmp = xy0; xy0 = xy1; xy1 = ptTmp;
			pt0y ^= pt1y; pt1y ^= pt0y; pt0y ^= pt1y;
		}
		if (pt0y > pt2y) {
			ptTmp = xy0; xy0 = xy2; xy2 = ptTmp;
			pt0y ^= pt2y; pt2y ^= pt0y; pt0y ^= pt2y;
		}
		if (pt1y > pt2y) {
			ptTmp = xy1; xy1 = xy2; xy2 = ptTmp;
			pt1y ^= pt2y; pt2y ^= pt1y; pt1y ^= pt2y;
		}
		// differenza di y tra i punti
		int dy1=pt1y-pt0y;
		int dy2=pt2y-pt0y;
		int dy3=pt2y-pt1y;
		// calcolo step x totale per il lato lungo
		if (dy2==0) return;
		// Per-row x step along the long edge from the top to the bottom vertex; going from x 10 to
		// 30 over 20 rows gives 65536, one pixel per row.
		int stepXtotal=(xy2[0]-xy0[0])/dy2;
		// calcolo x finale del punto lungo
		int px0=stepXtotal*dy1+xy0[0];
		// controlla se scalena o no
		if ((px0-xy1[0])>>16==0)
			return;
		// resta a 1 finche' manca la seconda meta' del triangolo
		int dir=1;
		// inizia a rasterizzare
		do {
			// The first pass draws rows from the top vertex to the middle one and clears dy1, so
			// the second pass draws the lower half and ends the loop; a flat-topped triangle
			// starts with the lower half. x0 is always the left span end, stepped by stepX0.
			int x0;
			int x1;
			int stepX0;
			int stepX1;
			// controlla se e' la prima volta
			if (dy1!=0) {
				x0=xy0[0];
				x1=x0;
				if (px0>=xy1[0]) {
					stepX0=(xy1[0]-xy0[0])/dy1;
					stepX1=stepXtotal;
				}
				else {
					stepX0=stepXtotal;
					stepX1=(xy1[0]-xy0[0])/dy1;
				}
				dy1=0;
			}
			else {
				if (dy3==0) return;
				if (px0>=xy1[0]) {
					x0=xy1[0];
					x1=px0;
					stepX0=(xy2[0]-xy1[0])/dy3;
					stepX1=stepXtotal;
				}
				else {
					x0=px0;
					x1=xy1[0];
					stepX0=stepXtotal;
					stepX1=(xy2[0]-xy1[0])/dy3;
				}
				pt0y=pt1y;
				pt1y=pt2y;
				dir=0;
			}
			// Rows outside 0 to maxY-1 are not drawn but still advance x, so the spans stay on
			// their edges; ends is clamped to maxX itself.
			for (int dy=pt0y; dy<pt1y; dy++) {
				int starts = x0>>16;
				int ends = x1>>16;
				if (dy>=0 && dy<maxY){
					if (ends > maxX) ends = maxX;
					if (starts < 0) starts = 0;
					g.drawLine(
							starts, dy,  
							ends, dy);
				}
				x0+=stepX0;
				x1+=stepX1;
			}
			if (dir == 0) break;
		} while(true);
	}
	
	public final static void fillTexturedTriangle(Graphics g, int[] pt0, int[] pt1, int[] pt2, int maxX, int maxY, Image bitmap) {
		// trasfroma in specie di numero punti intero dalla coord fixed point
		int pt0y = pt0[1]>>16;
		int pt1y = pt1[1]>>16;
		int pt2y = pt2[1]>>16;
		int[] ptTmp;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		// ordina i tre punti
		if (pt0y > pt1y) {
			ptTmp = pt0; pt0 = pt1; pt1 = ptTmp;
			pt0y ^= pt1y; pt1y ^= pt0y; pt0y ^= pt1y;
		}
		if (pt0y > pt2y) {
			ptTmp = pt0; pt0 = pt2; pt2 = ptTmp;
			pt0y ^= pt2y; pt2y ^= pt0y; pt0y ^= pt2y;
		}
		if (pt1y > pt2y) {
			ptTmp = pt1; pt1 = pt2; pt2 = ptTmp;
			pt1y ^= pt2y; pt2y ^= pt1y; pt1y ^= pt2y;
		}
		// differenza di y tra i punti
		int dy1=pt1y-pt0y;
		int dy2=pt2y-pt0y;
		int dy3=pt2y-pt1y;
		// calcola i passi della x e y per il lato lungo
		if (dy2==0) return;
		// Vertex arrays hold x, y, u, v, all 16.16; these are per-row steps of x, u and v along
		// the long edge.
		int stepXsum = (pt2[0]-pt0[0])/dy2;
		int stepPxSum = (pt2[2]-pt0[2])/dy2;
		int stepPySum = (pt2[3]-pt0[3])/dy2;

		int pX0 = stepXsum*dy1+pt0[0];		// calcola x finale del punto lungo
		int pPx =  stepPxSum*dy1+pt0[2];		// valore attuale texture x
		int pPy =  stepPySum*dy1+pt0[3];		// valore attuale texture y
		
		// controlla se scalena o no
		if ((pX0-pt1[0])>>16 == 0)
			return;

		// calcola lo stepping della x e y sull'immagine texture
		int stepPx = (pPx-pt1[2])/((pX0-pt1[0])>>16);
		// Texture step per screen pixel across a span: the texture gap between the long edge and
		// vertex 1 on the middle row, divided by their whole-pixel distance. Both signs flip
		// together, so this holds on either side.
		int stepPy = (pPy-pt1[3])/((pX0-pt1[0])>>16);
		
		// resta a 1 finche' manca la seconda meta' del triangolo
		int dir=1;
		// inizia a rasterizzare
		do {
			// controlla se e' la prima volta
			int pos0, pos1, stepPos0, stepPos1, sPx, sPy, stepSPx, stepSPy;
			if (dy1!=0) {
				pos0=pt0[0];
				pos1=pos0;
				// sPx and sPy always track the texture coordinate of the left edge, starting here
				// at vertex 0.
				sPx=pt0[2];
				sPy=pt0[3];
				if (pX0>=pt1[0]) {
					stepPos0=(pt1[0]-pt0[0])/dy1;
					stepPos1=stepXsum;
					stepSPx=(pt1[2]-pt0[2])/dy1;
					stepSPy=(pt1[3]-pt0[3])/dy1;
				}
				else {
					stepPos0=stepXsum;
					stepPos1=(pt1[0]-pt0[0])/dy1;
					stepSPx=stepPxSum;
					stepSPy=stepPySum;
				}
				dy1=0;
			}
			else {
				if (dy3==0) break;
				if (pX0>=pt1[0]) {
					pos0=pt1[0];
					pos1=pX0;
					stepPos0=(pt2[0]-pt1[0])/dy3;
					stepPos1=stepXsum;
					sPx=pt1[2];
					sPy=pt1[3];
					stepSPx=(pt2[2]-pt1[2])/dy3;
					stepSPy=(pt2[3]-pt1[3])/dy3;
				}
				else {
					pos0=pX0;
					pos1=pt1[0];
					stepPos0=stepXsum;
					stepPos1=(pt2[0]-pt1[0])/dy3;
					sPx=pPx;
					sPy=pPy;
					stepSPx=stepPxSum;
					stepSPy=stepPySum;
				}
				pt0y=pt1y;
				pt1y=pt2y;
				dir=0;
			}
			// rasterizza linee orizzontali
			for (int i=pt0y; i<pt1y; i++) {
				int starts = pos0>>16;
				int ends = pos1>>16;
				int curSPx=sPx, curSPy=sPy;
				if (i>=0 && i<maxY){
					if (ends > maxX) ends=maxX;
					// When a span starts left of the screen, the texture start moves forward by
					// the hidden pixels; starts of -3 adds 3 times stepPx.
					if (starts < 0) { 
						curSPx = sPx-stepPx*starts; 
						curSPy = sPy-stepPy*starts;
						starts=0; 
					}
					while(starts < ends) {
						// Clipping to one pixel and drawing the whole image offset by the texel
						// position copies texel (curSPx>>16, curSPy>>16) to (starts, i). The span
						// stops before ends, and the caller's clip is set again at the end.
						g.setClip(starts, i, 1, 1);
						g.drawImage(bitmap, starts-(curSPx>>16), i-(curSPy>>16), Graphics.TOP|Graphics.LEFT);
						starts++;
						curSPx+=stepPx;
						curSPy+=stepPy;
					}
				}
				pos0+=stepPos0;
				pos1+=stepPos1;
				sPx+=stepSPx;
				sPy+=stepSPy;
			}
			if (dir == 0) break;
		} while(true);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	
}
