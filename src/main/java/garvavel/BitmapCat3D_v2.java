/*
 * A Processing sketch with a controlP5 interface that turns a facade description into CATIA
 * CATScript macros. In the first step the user picks an XML file of cells and up to ten JPG
 * bitmaps. In the second step they pick up to ten CATPart templates and set brightness thresholds.
 * export_cat then scales each cell's 2D quad onto every bitmap, averages the red channel of the
 * pixels inside it, and uses the first bitmap's value to choose a template for each cell. It
 * writes one instantiation block per cell, carrying the cell's 3D corners and the bitmap values as
 * parameters, and splits the output over several files. The button and radio callbacks drive this
 * flow through the shared path arrays, the error flags and thisRun.
 */
package garvavel;

import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.Radio;
import controlP5.Slider;

import java.io.File;
import java.io.PrintWriter;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.xml.XMLElement;

/**
 * The sketch's state lives in public fields, so controlP5 can write the sliders' values straight
 * into the fields that share their names.
 */
public class BitmapCat3D_v2 extends PApplet {
/**
 * Row 0 holds the XML file and rows 1 to 10 hold the bitmaps, in the order they were chosen.
 */
public String[][] bmpPath =	new String[11][2];   // first = path; second = filename
/**
 * Rows 1 to 10 hold the CATPart templates; after the name check the file name is cut at its first
 * dot.
 */
public String[][] catPath =	new String[11][2];   // first = path; second = filename
public PFont font;
public int numBitmaps=	0;
public int numCatparts=	0;
/**
 * Each flag is set to 1 when its file check fails, and the Next button refuses to advance while
 * any flag is 1.
 */
public int bmError=	0;
public int catError=	0;
public int xmError=	0;
/**
 * Toggles on every radio callback that does not load files, so only every other callback runs a
 * loading pass.
 */
public int firstRun=	0;
public String status=	""; // status message writen to screen
/**
 * Selects the step: 0 fills bmpPath from the radio, 1 fills catPath and shows the threshold
 * sliders.
 */
public int thisRun=	0;
/**
 * Percent thresholds in the range 0 to 100, set by the sliders Treshold1 to Treshold10 that
 * controlEvent creates.
 */
public int Treshold1 =	100;
public int Treshold2 =	100;
public int Treshold3 =	100;
public int Treshold4 =	100;
public int Treshold5 =	100;
public int Treshold6 =	100;
public int Treshold7 =	100;
public int Treshold8 =	100;
public int Treshold9 =	100;
public int Treshold10 =	100;
/**
 * The value of fID that, once exceeded, starts a new script file; the slider limits it to 0 to
 * 300.
 */
public int PartsMax =	200;
public ControlP5 controlP5;
public Radio r;
PrintWriter	output;



public static void main(String args[]) {
	// "--present" starts the sketch in Processing's full-screen present mode.
	PApplet.main(new String[] { "--present", "garvavel.BitmapCat3D_v2" });
}

/**
 * Even-odd point-in-polygon test: entries 0 and 1 hold the test point, and the rest is a closed
 * vertex list whose last vertex repeats the first. A horizontal ray is cast to the right, and an
 * odd number of crossings means the point is inside.
 */
public boolean contains(float[] pPoints) {
	int crossings =	0;
	int N =	pPoints.length;
	// With N = 12, the loop runs for i = 2, 4, 6 and 8, so it visits the four edges of a quad.
	for (int i =	2; i < N-2; i+=2) {
		// the edge from (pPoints[i], pPoints[i+1]) to (pPoints[i+2], pPoints[i+3])
		double slope =	(pPoints[i+2]-pPoints[i]) / (pPoints[i+3]-pPoints[i+1]);
		// edge "open" at one end
		boolean cond1 =	(pPoints[i+1] <= pPoints[1]) && (pPoints[1] < pPoints[i+3]);
		// Each edge is half-open in y, so a ray through a shared vertex counts it once. A
		// horizontal edge fails both tests, and its infinite slope is never used.
		boolean cond2 =	(pPoints[i+3] <= pPoints[1]) && (pPoints[1] < pPoints[i+1]);
		// True when the test point lies left of the edge's x at the ray's height, i.e. the edge is
		// crossed to the right.
		boolean cond3 =	(pPoints[0] < slope * (pPoints[1]-pPoints[i+1]) + pPoints[i]);
		// do the crossing count
		if ((cond1 || cond2) && cond3) crossings++;
	}
	if (crossings %2 != 0) return true;
	else return false;
	}
	
/**
 * Scales by 10^Rpl, rounds to the nearest integer and scales back. For example, Round(3.456f, 1)
 * gives 34.56, then 35, then 3.5; with Rpl = 0 it rounds to a whole number.
 */
public static float Round(float Rval, int Rpl) {
 float p =	(float)Math.pow(10,Rpl);
 Rval =	Rval * p;
 return Math.round(Rval)/p;
}

/**
 * Returns {full path, file name}. The name is taken after the last separator of this system.
 * A cancelled chooser gives two empty strings.
 * noLoop() pauses draw() while the chooser is open.
 */
public String[] loadAFile(String askString) {
	String[] fileName =	new String[2];
	noLoop();
	fileName[0] =	selectInput(askString);  // Opens file chooser
	if (fileName[0] ==null) fileName[0] =	"";
	String[] list =	split(fileName[0],File.separatorChar);
	fileName[1] =	list[list.length -1];
	loop();
	return fileName;
}

/**
 * Returns the even index of the corner closest to the lower-left corner of the quad's bounding
 * box, taken from (min x, min y) of the first four points. For corners (0,0), (10,0), (10,5),
 * (0,5) it returns 0. Because the test is a strict less-than, ties keep the earlier corner.
 */
public int findStartPoint(float[] pPoints) {
	int sPoint =	0;
	float minx =	99999.0f;
	float miny =	99999.0f;
	for (int i =	0; i < 8; i+=2) {
		if (pPoints[i] < minx) minx =	pPoints[i];
		if (pPoints[i+1] < miny) miny =	pPoints[i+1];
	}	
	// Corner 0 is the starting candidate, so the loop below only needs to check corners 1 to 3.
	float oDist =	dist(minx,miny,pPoints[0],pPoints[1]);
	for (int i =	2; i < 8; i+=2) {
		if (dist(minx,miny,pPoints[i],pPoints[i+1]) < oDist) {
			sPoint =	i;
			oDist =	dist(minx,miny,pPoints[i],pPoints[i+1]);
		}
	}
	return sPoint;
}


/**
 * The radio starts empty and only gets its entries 0 to 10 after an XML file has been chosen.
 */
public void setup() {
	size(800, 420);
	stroke(0);
	frameRate(30);
	font =	loadFont("Calibri-14.vlw"	);
	textFont(font,14);
	for (int i =	0; i < 11; i++) {
		for (int j =	0; j < 2; j++) {
			bmpPath[i][j] =	"";	
			catPath[i][j] =	"";	
		}
	}
	controlP5 =	new ControlP5(this);
	r	=	controlP5.addRadio(	"radio", 130, 70, 10, 10, 18);
	controlP5.addButton(	"Choose XML File",0,10,30,80,20).setId(0);
	controlP5.addButton(	"Next...",0,10,350,80,20).setId(1);
	Slider[] ss	=	new Slider[1];
	// Bound to the PartsMax field by name, with a range of 0 to 300 and a start value of 200.
	ss[0]	=	controlP5.addSlider(	"PartsMax",0,300,200,650,10,10,100);
	ss[0].setSliderMode(	0	);
	ss[0].setValue(	200	);
	controlP5.lock();
}

/**
 * Redraws the title, the XML name and the ten chosen names of the current step, with rows 1 to 10
 * placed 18 pixels apart, plus the status line.
 */
public void draw() {
	background(	color(128,128,128)	);
	fill(	255,255,255	);
	text(	"CATScript3D Generator V2, Jane Doe, Example Lab",10,15);
	text(	bmpPath[0][1],100,45);
	if (thisRun ==0) text(	"Number of Bitmaps:",10,80);	
		else text(	"Number of CATParts:",10,80);	
	for (int i =1; i < 11; i++) {
		if (thisRun ==0) text(	bmpPath[i][1],180,79+18*i);
			else text(	catPath[i][1],180,79+18*i);
	}
	text(	status,10,400	);
	}

/**
 * Called by controlP5 with the chosen count, 0 to 10. A loading pass clears the current step's
 * rows 1 to 10 and its error flag, then opens one chooser per slot; choosing 0 just clears the
 * rows.
 */
void radio(int theID) {
	if (firstRun !=0) {
		if (thisRun ==0) bmError =	0;
		else catError =	0;
		for (int i =	1; i < 11; i++) {
			for (int j =	0; j < 2; j++) {
				if (thisRun ==0) bmpPath[i][j] =	"";	
				else catPath[i][j] =	"";	
			}
		}
		if (thisRun ==0) numBitmaps =	theID;
		else numCatparts =	theID;
		// Each slot is checked on its own, so one bad file marks only its own row and sets the
		// step's error flag.
		for (int i =1; i <= theID; i++) {
			String[] temp;
			if (thisRun ==0) temp =	loadAFile(	"Please Select Bitmap Nr."+i	);
			else temp =	loadAFile(	"Please Select CATPart Nr."+i	);
			// The extension is the text after the last dot, or the whole name when it has no dot.
			String[] list =	split(temp[1],'.');
			String ext =	list[list.length -1].toLowerCase();
			if (thisRun ==0) {
				if (ext.equals("jpg")) {
					bmpPath[i][0] =	temp[0];
					bmpPath[i][1] =	temp[1];
				}
				else {
					bmpPath[i][0] =	"";
					bmpPath[i][1] =	"ERROR! MUST BE A .JPG!";
					bmError =	1;
				}
			}
			else {
				if (ext.equals("catpart")) {
					catPath[i][0] =	temp[0];
					// Only the text before the first dot is kept, because export_cat uses it as
					// the base for component and document names.
					catPath[i][1] =	list[0];
				}
				else {
					catPath[i][0] =	"";
					catPath[i][1] =	"ERROR! MUST BE A .CATPART!";
					catError =	1;
				}
			}
		}
		// Resets the toggle, so the next callback is skipped and the one after it loads again.
		firstRun =	0;
	}
	else firstRun =	1;
	}

/**
 * Button 0 picks the XML file and fills the radio. Button 1 either moves from the bitmap step to
 * the CATPart step or, in the CATPart step, runs the export.
 */
void controlEvent(ControlEvent theEvent) {
	// buttons are told apart by their id
	if (theEvent.controller().id() ==0) {
		xmError =	0;
		String[] temp =	loadAFile(	"Please Select XML File:"	);
		String[] list =	split(temp[1],'.');
		String ext =	list[list.length -1].toLowerCase();
		if (ext.equals("xml")) {
			bmpPath[0][0] =	temp[0];
			bmpPath[0][1] =	temp[1];
		}
		else {
			bmpPath[0][0] =	"";
			bmpPath[0][1] =	"ERROR! MUST BE A .XML!";
			xmError =	1;
		}
		// The radio gets one entry per count from 0 to 10, and each entry's value is its count.
		for (int i =	0; i < 11; i++) {
			r.add("  "+i, i);
		}
	}
	else if (theEvent.controller().id() ==1) {
		println(	"Bitmaps: "+numBitmaps+" xmError: "+xmError+" bmError: "+bmError+" catError: "+catError+" run: "+thisRun	);
		// To export, the sketch needs the CATPart step, an XML path, at least one bitmap and no
		// failed checks; the number of CATParts may be 0.
		if ((bmpPath[0][0] !="") && (numBitmaps > 0)  && (xmError ==0) && (bmError ==0) && (catError ==0) && (thisRun ==1)) {
			export_cat();
		}
		else if ((bmpPath[0][0] !="") && (numBitmaps > 0) && (xmError ==0) && (bmError ==0) && (thisRun ==0)) {
			// Switches the radio to counting CATParts by rebuilding it and adding ten threshold
			// sliders, which start at 0, 10, …, 90.
			thisRun =	1;
			r.remove();
			r	=	controlP5.addRadio(	"radio", 130, 70, 10, 10, 18);
			for (int i =	0; i < 11; i++) {
				r.add("  "+i, i);
			}
			Slider[] s	=	new Slider[10];
			for (int i =	0; i < 10; i++) {
				String Slide =	"Treshold"+(i+1);
				s[i]	=	controlP5.addSlider(Slide,0,100,50,200+60*i,270,10,100);
				s[i].setSliderMode(	0	);
				s[i].setValue(	i*10	);
			}
		}
		else {
			status =	"Please select XML and Bitmaps first and make sure that all files are valid!";	
		}
	}
}

/**
 * Runs the whole export: it reads the cells, scores each one on every bitmap, then writes the
 * scripts. It first asks for the output name, and returns without writing anything if that chooser
 * is cancelled.
 */
public void export_cat() {
	int[] catSwitches = new int[10];
	catSwitches[0]=	Treshold1;
	catSwitches[1]=	Treshold2;
	catSwitches[2]=	Treshold3;
	catSwitches[3]=	Treshold4;
	catSwitches[4]=	Treshold5;
	catSwitches[5]=	Treshold6;
	catSwitches[6]=	Treshold7;
	catSwitches[7]=	Treshold8;
	catSwitches[8]=	Treshold9;
	catSwitches[9]=	Treshold10;
	// paramOffset 1 means the first bitmap only picks the template, so bitmaps 2 to n become
	// Param1 to Param(n−1). When it is 0, bitmaps 1 to n become Param1 to Paramn.
	int paramOffset =	1;
	// With no CATParts chosen, a single template goes into slot 1 and every cell uses it.
	if (numCatparts ==0) {
		String[] temp =	loadAFile(	"Please Select CATPart File:"	);
		catPath[1][0] =	temp[0];
		catPath[1][1] =	temp[1];
		String[] list =	split(catPath[1][1],'.');
		catPath[1][1] =	list[0];
		paramOffset =	0;
	}
	println(	"select catscript"	);
	noLoop();
	String savePath =	selectOutput(	"Name of CATScript"	);
	loop();
	if (savePath ==null) return;	// cancelled
	// Rebuilds the folder from the chosen path by splitting on the separator. The extension is
	// dropped, since ".CATScript" is added later.
	String[] list =	split(savePath,File.separatorChar);
	String fileName =	list[list.length -1];
	list =	shorten(list);
	String path =	list[0];
	for (int i =1; i < list.length; i++) {
		path =	path+File.separator+list[i];
	}
	path =	path+File.separator;
	list =	split(fileName,'.');
	// The base name ends at the first dot, so "facade.v2.CATScript" becomes "facade".
	fileName =	list[0];
	status =	"Reading XML..."; 
	draw(); 
	// The root's first child holds the cells as children. "zelle2d" children give the 2D quads,
	// and every other child is read as a 3D quad with the same id.
	XMLElement xml =	new XMLElement(	this,bmpPath[0][0]	);
	float yMax =	0;
	float xMax =	0;
	int eCount =0;
	// The first pass finds the largest id, which sizes the arrays, and the largest x and y, which
	// map cell coordinates onto bitmap pixels.
	XMLElement fassade =	xml.getChild(0);
	int numElements =	fassade.getChildCount();
		for (int j =	0; j < numElements; j++) { // Ausdehnung und hoechste ID der Zellen ermitteln
			XMLElement element =	fassade.getChild(j);
			if (element.getName().equals("zelle2d")) { 
				if (element.getIntAttribute("id") > eCount) eCount =	element.getIntAttribute("id"); // Anzahl der Zellen 
				if (element.getFloatAttribute("y0") > yMax) yMax =	element.getFloatAttribute("y0");
				if (element.getFloatAttribute("y1") > yMax) yMax =	element.getFloatAttribute("y1");
				if (element.getFloatAttribute("y2") > yMax) yMax =	element.getFloatAttribute("y2");
				if (element.getFloatAttribute("y3") > yMax) yMax =	element.getFloatAttribute("y3");
				if (element.getFloatAttribute("x0") > xMax) xMax =	element.getFloatAttribute("x0");
				if (element.getFloatAttribute("x1") > xMax) xMax =	element.getFloatAttribute("x1");
				if (element.getFloatAttribute("x2") > xMax) xMax =	element.getFloatAttribute("x2");
				if (element.getFloatAttribute("x3") > xMax) xMax =	element.getFloatAttribute("x3");
			}
		}
		
		println	("Max Y:"+yMax);
		println	("Max X:"+xMax);					
		// Arrays are indexed by id from 0 to eCount, so ids missing from the XML keep all-zero
		// rows.
		float[][] polydb =	new float[eCount +1][8];
		float[][] catdb =	new float[eCount +1][8];
		float[][] catdb3d =	new float[eCount +1][12];
		for (int k =	0; k < numElements; k++) { // Koordinaten der Zellen einlesen
  			float[] tmPoly =	new float[8];
  			XMLElement element =	fassade.getChild(k);
  			if (element.getName().equals("zelle2d")) {
  				int pID =	element.getIntAttribute("id");
  				tmPoly[0] =	element.getFloatAttribute("x0");
  				tmPoly[1] =	element.getFloatAttribute("y0");
  				tmPoly[2] =	element.getFloatAttribute("x1");
  				tmPoly[3] =	element.getFloatAttribute("y1");
  				tmPoly[4] =	element.getFloatAttribute("x2");
  				tmPoly[5] =	element.getFloatAttribute("y2");
  				tmPoly[6] =	element.getFloatAttribute("x3");
  				tmPoly[7] =	element.getFloatAttribute("y3");

				// The corners are rotated to start at the one nearest the lower-left, which keeps
				// their cyclic order. With StartIndex 4, corners 2, 3, 0 and 1 are read in that
				// order.
				int StartIndex =	findStartPoint(tmPoly);
				println	("ID: "+pID+" Startindex: "+StartIndex);
				
				// Indextabelle laeuft zweimal durch, damit die Eckpunkte ab jedem Startpunkt gelesen werden koennen
				int[] inD =	{0,1,2,3,4,5,6,7,0,1,2,3,4,5,6,7};
				for (int l =	0; l < 8; l+=2) {
					polydb[pID][l]	=	tmPoly[ inD[StartIndex +l]];
					polydb[pID][l +1] =	tmPoly[ inD[StartIndex +l] +1];
					catdb[pID][l]	=	tmPoly[ inD[StartIndex +l]];
					catdb[pID][l +1] =	tmPoly[ inD[StartIndex +l] +1];
				}
  			}
  			else {
				// The 3D corners are stored starting from corner 3 (3, 0, 1, 2), which matches
				// params below: P4 gets corner 3, P3 corner 0, P2 corner 1 and P1 corner 2.
				int pID =	element.getIntAttribute("id");
  				catdb3d[pID][0] =	element.getFloatAttribute("x3");
  				catdb3d[pID][1] =	element.getFloatAttribute("y3");
  				catdb3d[pID][2] =	element.getFloatAttribute("z3");
  				catdb3d[pID][3] =	element.getFloatAttribute("x0");
  				catdb3d[pID][4] =	element.getFloatAttribute("y0");
  				catdb3d[pID][5] =	element.getFloatAttribute("z0");
  				catdb3d[pID][6] =	element.getFloatAttribute("x1");
  				catdb3d[pID][7] =	element.getFloatAttribute("y1");
  				catdb3d[pID][8] =	element.getFloatAttribute("z1");
  				catdb3d[pID][9] =	element.getFloatAttribute("x2");
  				catdb3d[pID][10] =	element.getFloatAttribute("y2");
  				catdb3d[pID][11] =	element.getFloatAttribute("z2");
				}	
		}
		// pDB[id][i] is cell id's mean brightness on bitmap i, in the range 0 to 1; column 0 stays
		// unused.
		float[][] pDB =	new float[eCount +1][numBitmaps +1]; 
		status =	"Reading Bitmaps..."; 
		draw();  
		for (int i =1; i <= numBitmaps; i++) {
			PImage b	=	loadImage(bmpPath[i][0])	;
			// Pixels per cell unit on each axis, so that xMax lands on the image's width and yMax
			// on its height.
			float blockX =	b.width / xMax;
			float blockY =	b.height / yMax;
			println	(bmpPath[i][1]+": width="+b.width+" height="+b.height+" blockX="+blockX+" blockY="+blockY);
			for (int j =	0; j <= eCount; j++) { 
				// Grenzen ermitteln
				int[] bb =	new int[4];
				// The bounding box assumes the rotated order is lower-left, lower-right,
				// upper-right, upper-left. x runs from the smaller of corners 0 and 3 to the
				// larger of corners 1 and 2.
				if (polydb[j][0] <= polydb[j][6])	bb[0] =	(int)(	polydb[j][0] *blockX	);
				else bb[0] =	(int)(	polydb[j][6] *blockX	);
				if (polydb[j][2] >= polydb[j][4])	bb[2] =	(int)(	polydb[j][2] *blockX	);
				else bb[2] =	(int)(	polydb[j][4] *blockX 	);
				// Image rows grow downward, so y is flipped against b.height. bb[1] is the lower
				// row bound and bb[3] the upper one, both at the outer corners.
				if (polydb[j][1] <= polydb[j][3])	bb[1] =	b.height - (int)(	polydb[j][1] *blockY	);
				else bb[1] =	b.height - (int)(	polydb[j][3] *blockY	);
				if (polydb[j][7] >= polydb[j][5])	bb[3] =	b.height - (int)(	polydb[j][7] *blockY	);
				else bb[3] =	b.height - (int)(	polydb[j][5] *blockY	);
				println	("ID: "+j+" Bereich: "+bb[0]+"/"+bb[1]+" - "+bb[2]+"/"+bb[3]);
				// Permiter aufbauen
				float[] pcheck =	new float[12];
				// After the test point, the perimeter lists the four scaled, flipped and rounded
				// corners, with corner 0 repeated in entries 10 and 11 to close the polygon for
				// contains.
				pcheck[2] =	Round(	polydb[j][0] *blockX,0	);
				pcheck[10] =	Round(	polydb[j][0] *blockX,0	);
				pcheck[4] =	Round(	polydb[j][2] *blockX,0	);
				pcheck[6] =	Round(	polydb[j][4] *blockX,0	);
				pcheck[8] =	Round(	polydb[j][6] *blockX,0	);
				pcheck[3] =	Round(	b.height- polydb[j][1] *blockY,0	);
				pcheck[11] =	Round(	b.height- polydb[j][1] *blockY,0	);
				pcheck[5] =	Round(	b.height- polydb[j][3] *blockY,0	);
				pcheck[7] =	Round(	b.height- polydb[j][5] *blockY,0	);
				pcheck[9] =	Round(	b.height- polydb[j][7] *blockY,0	);
				// Pixel aufaddieren
				b.loadPixels();
				int pixid =	0;
				float pixsum =	0;
				// Rows go from bb[3] up to, but not including, bb[1], and columns from bb[0] up
				// to, but not including, bb[2]. Each pixel inside the quad adds its red value to
				// the sum.
				for (int k =	bb[3]; k <bb[1]; k++) {
					for (int l =	bb[0]; l < bb[2]; l++) {
						pcheck[0] =	l;
						pcheck[1] =	k;
						if (contains(	pcheck)	) {
							pixsum +=	red(b.pixels[k*b.width+l]);
							pixid++;
						}
					}
				}
				println	("ID: "+j+" Anzahl Pixel: "+pixid+" Summe; "+pixsum);
				// The red values are averaged and divided by 255. For example, 40 pixels summing
				// to 5100 give 127.5 / 255 = 0.5. A cell with no pixels inside, including an
				// all-zero row, scores 0.
				if (pixid >0) pDB[j][i] =	(pixsum/pixid)/255;
				else pDB[j][i] =	0;
				println	("Wert: "+pDB[j][i]+" in ID: "+j);
			}								
		}	
		status =	"Generating CATScript..."; 
		draw();
		// The order of these names must match the layout of catdb3d filled above.
		String[] params =	{"P4x","P4y","P4z","P3x","P3y","P3z","P2x","P2y","P2z","P1x","P1y","P1z"};
		int eID =0;
		int fID =	0;
		int fNum =	1;
		// Every script declares param1 to param(numBitmaps+12): the first 12 are the corner
		// coordinates and the rest are the bitmap values.
		output =	createWriter(	path+fileName+".CATScript"	);
		output.println(	"Dim productDocument1 As Document"	);
		output.println(	"Dim product1 As Product"	);
		output.println(	"Dim products1 As Products"	);
		output.println(	"Dim product2 As Product"	);
		output.println(	"Dim documents1 As Documents"	);
		output.println(	"Dim partDocument1 As Document"	);
		output.println(	"Dim PartDest As Part"	);
		output.println(	"Dim factory As InstanceFactory"	);
		output.println(	"Dim Instance As ShapeInstance"	);
		output.println(	"Dim move1 As Move"	);
		output.println(	"Dim arrayOfVariantOfDouble1(11)"	);
		output.println(	"Dim yzplane As Object"	);
		output.println(	"Dim zxplane As Object"	);
		output.println(	"Dim xyplane As Object"	);
		output.println(	"Set productDocument1 = CATIA.ActiveDocument"	);
		output.println(	"Set product1 = productDocument1.Product"	);
		output.println(	"Set products1 = product1.Products"	);
		for (int k =	1; k <= numBitmaps+12; k++) {
			output.println(	"Dim param"+k+" As Parameter"	);
		}
		int cID	=	0;
		for (int k =	0; k < numElements; k++) {
			XMLElement element =	fassade.getChild(k);
			if (element.getName().equals("zelle2d")) {
				cID =	element.getIntAttribute("id");
				// The template is chosen from the first bitmap's score only, whatever paramOffset
				// is.
				float catSwitch =	pDB[cID][1];
				String fname =	"factory.BeginInstanceFactory \"DefCopy\", \""+catPath[1][0]+"\"";
				String catName =	catPath[1][1];
					// Thresholds are checked in ascending order and the last one exceeded wins.
					// Threshold i+1 gates template i+1, and catSwitches[0] is never read. For
					// example, a score of 0.45 with three templates and thresholds 10 and 20 picks
					// template 3.
					for (int i =1; i < numCatparts; i++) {
						if (catSwitch*100 > catSwitches[i]) {
							fname =	"factory.BeginInstanceFactory \"DefCopy\", \""+catPath[i+1][0]+"\"";
							catName =	catPath[i+1][1];
						}
					}
				output.println(	"'------------------------------------------------------------------"	);
				output.println(	"Set product2 = products1.AddNewComponent(\"Part\", \""+catName+eID+"\")"	);
				output.println(	"Set documents1 = CATIA.Documents"	);
				output.println(	"Set partDocument1 = documents1.Item(\""+catName+eID+".CATPart\")"	);
				output.println(	"Set PartDest = partDocument1.Part"	);
				output.println(	"Set factory = PartDest.GetCustomerFactory(\"InstanceFactory\")"	);
				output.println(	fname	);
				output.println(	"factory.BeginInstantiate"	);
				output.println(	"Set yzplane = PartDest.FindObjectByName(\"yz plane\")"	);
				output.println(	"Set zxplane = PartDest.FindObjectByName(\"zx plane\")"	);
				output.println(	"Set xyplane = PartDest.FindObjectByName(\"xy plane\")"	);
				output.println(	"factory.PutInputData \"yz plane\", yzplane"	);
				output.println(	"factory.PutInputData \"zx plane\", zxplane"	);
				output.println(	"factory.PutInputData \"xy plane\", xyplane"	);
				for (int i =0; i < 12; i++) {
					output.println(	"Set param"+(i+1)+" = factory.GetParameter(\""+params[i]+"\")"		);
					output.println(	"param"+(i+1)+".ValuateFromString(\""+catdb3d[cID][i]+"\")"	);
				}
				// The bitmap parameters are named Param1 and up, and are valued from pDB starting
				// at column paramOffset+1.
				for (int i =1; i <= numBitmaps -paramOffset; i++) {
					output.println(	"Set param"+(i+12)+" = factory.GetParameter(\"Param"+(i)+"\")"		);
					output.println(	"param"+(i+12)+".ValuateFromString(\""+pDB[cID][paramOffset+i]+"\")"	);
				}
				output.println(	"Set Instance = factory.Instantiate"	);
				output.println(	"factory.EndInstantiate"	);
				output.println(	"factory.EndInstanceFactory"	);
				output.println(	"PartDest.Update"	);
				// eID runs across all the files, so component names stay unique, while fID counts
				// the blocks in the current file.
				eID++;
				fID++;
				// A new file starts once fID passes PartsMax, so each file holds PartsMax+1
				// components. With 200, that makes 201 per file, and the files are numbered _1, _2
				// and so on. The header is repeated because each file runs on its own.
				if (fID	> PartsMax) {
					fID =	0;
					output.flush();	
					output.close();	
					output =	createWriter(	path+fileName+"_"+fNum+".CATScript"	);
					fNum++;
					output.println(	"Dim productDocument1 As Document"	);
					output.println(	"Dim product1 As Product"	);
					output.println(	"Dim products1 As Products"	);
					output.println(	"Dim product2 As Product"	);
					output.println(	"Dim documents1 As Documents"	);
					output.println(	"Dim partDocument1 As Document"	);
					output.println(	"Dim PartDest As Part"	);
					output.println(	"Dim factory As InstanceFactory"	);
					output.println(	"Dim Instance As ShapeInstance"	);
					output.println(	"Dim move1 As Move"	);
					output.println(	"Dim arrayOfVariantOfDouble1(11)"	);
					output.println(	"Dim yzplane As Object"	);
					output.println(	"Dim zxplane As Object"	);
					output.println(	"Dim xyplane As Object"	);
					output.println(	"Set productDocument1 = CATIA.ActiveDocument"	);
					output.println(	"Set product1 = productDocument1.Product"	);
					output.println(	"Set products1 = product1.Products"	);
					for (int n =	1; n <= numBitmaps+12; n++) {
						output.println(	"Dim param"+n+" As Parameter"	);
					}
				}												
			}
		}
		// The last file, whether full or not, is flushed and closed here.
		output.flush();
		output.close();	
	status =	"...DONE! Your CatScripts are ready";
}
}
