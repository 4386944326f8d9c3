/*
 * Drives the whole export through a live sketch window. Each test writes a facade XML of cells and
 * JPEG bitmaps into a temporary folder and queues their paths as chooser answers. It then clicks
 * through the XML, bitmap, Next and CATPart steps and reads back every CATScript the export wrote.
 * The scripts are cut into part blocks and their ValuateFromString numbers parsed, so corner
 * coordinates and bitmap means can be compared with values the cell helper makes predictable. The
 * last four tests instead call the sketch's geometry and rounding helpers on a sketch built with
 * new, with no window started.
 */
package garvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The export, driven through the window, and the rules it rests on. */
public class ExportTest {
	@Rule
	public TemporaryFolder tmp =	new TemporaryFolder();
	/**
	 * Set only by export(); tests that build a sketch with new leave it null, which close() skips.
	 */
	TestSketch s;

	// three 10 x 10 cells side by side; cell 3 is listed from its upper right corner
	static final String THREE_CELLS =	cell(1, 0, 0, 10, 0, 10, 10, 0, 10) + cell(2, 10, 0, 20, 0, 20, 10, 10, 10) + cell(3, 30, 10, 20, 10, 20, 0, 30, 0);

	@After
	public void close() throws Exception {
		if (s != null) s.close();
	}

	// a zelle2d and its 3D cell, whose corner i has x = 100 id + 10 i + 1, y = ... + 2, z = ... + 3
	static String cell(int id, float... xy) {
		String c =	"<zelle2d id=\"" + id + "\"";
		String d =	"<zelle3d id=\"" + id + "\"";
		for (int i =	0; i < 4; i++) {
			c +=	" x" + i + "=\"" + xy[2 * i] + "\" y" + i + "=\"" + xy[2 * i + 1] + "\"";
			// The 3D corners ignore xy and depend only on id and corner index, so any value read
			// back names its own cell and corner: cell 2, corner 1 gives 211, 212, 213.
			d +=	" x" + i + "=\"" + (100 * id + 10 * i + 1) + "\" y" + i + "=\"" + (100 * id + 10 * i + 2) + "\" z" + i + "=\"" + (100 * id + 10 * i + 3) + "\"";
		}
		return c + "/>\n" + d + "/>\n";
	}

	// an image of the cells' width with the given grey in each 100 px wide column
	static BufferedImage columns(int... greys) {
		// Three greys give a 300 x 100 image with one column per cell of THREE_CELLS, which is the
		// mapping the tests expect.
		BufferedImage b =	new BufferedImage(100 * greys.length, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g =	b.createGraphics();
		for (int i =	0; i < greys.length; i++) {
			g.setColor(new Color(greys[i], greys[i], greys[i]));
			g.fillRect(100 * i, 0, 100, 100);
		}
		return b;
	}

	/** Picks the XML, the bitmaps and the CATParts in the window, exports, and returns the scripts. */
	private List<String> export(String cells, BufferedImage[] bitmaps, String[] catparts, int partsMax) throws Exception {
		File xml =	tmp.newFile("facade.xml");
		Files.writeString(xml.toPath(), "<projekt>\n<fassade>\n" + cells + "</fassade>\n</projekt>\n");
		s =	TestSketch.open();
		// The path is queued before the click, since the click at (20, 40) opens the chooser that
		// polls it.
		s.answer(xml.getPath()).click(20, 40);
		for (int i =	0; i < bitmaps.length; i++) {
			File f =	new File(tmp.getRoot(), "b" + (i + 1) + ".jpg");
			// JPEG is lossy, which is why the mean checks allow a tolerance of 0.03.
			ImageIO.write(bitmaps[i], "jpg", f);
			s.answer(f.getPath());
		}
		// Picking the count on the radio makes the sketch ask for that many bitmaps, taking the
		// paths queued above in order.
		s.clickRadio(bitmaps.length);
		s.click(20, 360);
		s.answer(catparts);
		// Without CATParts the sketch asks for one file itself, so one path is queued instead of
		// clicking the radio.
		if (catparts.length > 0) s.clickRadio(catparts.length);
		else s.answer(new File(tmp.getRoot(), "p.CATPart").getPath());
		// Written straight into the field, not through the slider, before the click that starts
		// the export.
		s.PartsMax =	partsMax;
		// This second click at (20, 360) starts the export, whose save chooser takes
		// out.CATScript.
		s.answer(new File(tmp.getRoot(), "out.CATScript").getPath()).click(20, 360);
		// Waits up to 30 s for the status line to report completion.
		TestSketch.waitFor(() -> s.status.startsWith("...DONE!"));
		List<String> scripts =	new ArrayList<String>();
		scripts.add(Files.readString(new File(tmp.getRoot(), "out.CATScript").toPath()));
		// Further scripts are numbered out_1, out_2 and so on; the loop stops at the first missing
		// number.
		for (int n =	1; new File(tmp.getRoot(), "out_" + n + ".CATScript").exists(); n++) {
			scripts.add(Files.readString(new File(tmp.getRoot(), "out_" + n + ".CATScript").toPath()));
		}
		return scripts;
	}

	// the part blocks of a script, after its Dim header
	static String[] parts(String script) {
		// Blocks are separated by a line of an apostrophe followed by dashes; block 0 is the
		// header and is dropped.
		String[] b =	script.split("'-+\n");
		return Arrays.copyOfRange(b, 1, b.length);
	}

	static List<Float> values(String part) {
		List<Float> v =	new ArrayList<Float>();
		// Collects each ValuateFromString argument in script order: the 12 corner coordinates
		// first, then the bitmap means.
		Matcher m =	Pattern.compile("param\\d+\\.ValuateFromString\\(\"([^\"]*)\"\\)").matcher(part);
		while (m.find()) v.add(Float.parseFloat(m.group(1)));
		return v;
	}

	static void assertCorners(int id, List<Float> v) {
		// Values come in corner order 3, 0, 1, 2, each as x, y, z; for cell 1, i = 0 expects 131
		// and i = 4 expects 102, corner 0's y.
		int[] corner =	{ 3, 0, 1, 2 };
		for (int i =	0; i < 12; i++) {
			assertEquals(100 * id + 10 * corner[i / 3] + i % 3 + 1, v.get(i), 0);
		}
	}

	@Test
	public void exportWritesOnePartPerCell() throws Exception {
		String p1 =	new File(tmp.getRoot(), "wall.CATPart").getPath();
		String p2 =	new File(tmp.getRoot(), "glass.CATPart").getPath();
		// The test expects the first bitmap's greys to pick each cell's part file (black the wall,
		// white the glass) and the second bitmap's greys to become the means.
		List<String> scripts =	export(THREE_CELLS, new BufferedImage[] { columns(0, 255, 255), columns(0, 128, 255) }, new String[] { p1, p2 }, 200);
		assertEquals(1, scripts.size());
		String[] parts =	parts(scripts.get(0));
		assertEquals(3, parts.length);
		// Part names are the file's name plus the cell's index counted from zero.
		String[] names =	{ "wall0", "glass1", "glass2" };
		String[] files =	{ p1, p2, p2 };
		float[] means =	{ 0, 128 / 255f, 1 };
		for (int id =	1; id <= 3; id++) {
			String part =	parts[id - 1];
			assertTrue(part, part.contains("AddNewComponent(\"Part\", \"" + names[id - 1] + "\")"));
			assertTrue(part, part.contains("factory.BeginInstanceFactory \"DefCopy\", \"" + files[id - 1] + "\""));
			List<Float> v =	values(part);
			assertEquals(13, v.size());
			assertCorners(id, v);
			assertTrue(part, part.contains("GetParameter(\"Param1\")"));
			// Expected means are the second bitmap's grey / 255: 0, about 0.502 and 1.
			assertEquals(means[id - 1], v.get(12), 0.03);
		}
	}

	@Test
	public void exportSplitsAfterPartsMaxPlusOneParts() throws Exception {
		String p1 =	new File(tmp.getRoot(), "wall.CATPart").getPath();
		// With PartsMax 1 the first script holds two parts and the second the remaining one, as
		// the test's name says.
		List<String> scripts =	export(THREE_CELLS, new BufferedImage[] { columns(0, 0, 0) }, new String[] { p1 }, 1);
		assertEquals(2, scripts.size());
		assertEquals(2, parts(scripts.get(0)).length);
		assertEquals(1, parts(scripts.get(1)).length);
		for (String script : scripts) assertTrue(script.startsWith("Dim productDocument1 As Document\n"));
		// Index numbering carries over into the second script: the third cell keeps suffix 2.
		assertTrue(scripts.get(1).contains("\"wall2\""));
	}

	@Test
	public void exportWithoutCatpartsAsksForOneAndPassesEveryBitmap() throws Exception {
		List<String> scripts =	export(THREE_CELLS, new BufferedImage[] { columns(255, 0, 0), columns(0, 0, 255) }, new String[0], 200);
		assertTrue(s.asked.contains("Please Select CATPart File:"));
		String[] parts =	parts(scripts.get(0));
		assertTrue(parts[0].contains("\"p0\""));
		List<Float> v =	values(parts[0]);
		// Without a CATPart choice both bitmaps are passed as means: 12 corners plus two.
		assertEquals(14, v.size());
		assertEquals(1, v.get(12), 0.03);
		assertEquals(0, v.get(13), 0.03);
		// Cell 3 lies in the second bitmap's white column, so its second mean is 1.
		assertEquals(1, values(parts[2]).get(13), 0.03);
	}

	@Test
	public void meanCountsThePixelsUnderASlopingEdge() throws Exception {
		// 200 x 100 px, white in the bottom 20 rows: the cell has a white triangle of about 1000
		// of its 9000 pixels under its sloping lower edge
		BufferedImage b =	columns(0, 0);
		Graphics2D g =	b.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 80, 200, 20);
		List<String> scripts =	export(cell(1, 10, 0, 20, 2, 20, 10, 10, 10), new BufferedImage[] { b }, new String[0], 200);
		// The expected mean is the white share, about 0.111, within 0.02.
		assertEquals(1000 / 9000f, values(parts(scripts.get(0))[0]).get(12), 0.02);
	}

	@Test
	public void containsCountsCrossingsWithHalfOpenEdges() {
		BitmapCat3D_v2 sketch =	new BitmapCat3D_v2();
		// The polygon is closed: its first vertex is repeated at the end, five points for four
		// corners.
		float[] square =	{ 0, 0, 10, 0, 10, 10, 0, 10, 0, 0 };
		assertTrue(sketch.contains(point(5, 5, square)));
		assertFalse(sketch.contains(point(15, 5, square)));
		// level with the horizontal lower edge: inside on it, outside left of it
		assertTrue(sketch.contains(point(5, 0, square)));
		assertFalse(sketch.contains(point(-5, 0, square)));
	}

	static float[] point(float x, float y, float[] polygon) {
		float[] p =	new float[2 + polygon.length];
		p[0] =	x;
		p[1] =	y;
		System.arraycopy(polygon, 0, p, 2, polygon.length);
		return p;
	}

	@Test
	public void roundKeepsTheGivenDecimals() {
		assertEquals(3.14f, BitmapCat3D_v2.Round(3.14159f, 2), 1e-6);
		// 2.5 becomes 3, so halves round up rather than to the even neighbour.
		assertEquals(3f, BitmapCat3D_v2.Round(2.5f, 0), 0);
	}

	@Test
	public void findStartPointTakesTheCornerNearestTheLowerLeft() {
		BitmapCat3D_v2 sketch =	new BitmapCat3D_v2();
		// The result is the array index of the chosen corner's x: 6 is corner 3 at (0, 0), and 4
		// is corner 2 at (20, 0) in cell 3's reversed listing.
		assertEquals(6, sketch.findStartPoint(new float[] { 10, 0, 10, 10, 0, 10, 0, 0 }));
		assertEquals(4, sketch.findStartPoint(new float[] { 30, 10, 20, 10, 20, 0, 30, 0 }));
	}
}
