/*
 * Checks each step of the window's workflow by queuing chooser answers, clicking or dragging at
 * fixed positions and then reading the sketch's fields. The click at (20, 40) opens the XML
 * chooser, and the radio picks a count and opens that many bitmap or CATPart choosers. The click
 * at (20, 360) is the Next button. Each test gets a fresh window from start() and has it closed
 * afterwards.
 */
package garvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Start, XML, bitmaps, Next, CATParts and sliders, clicked in the window. */
public class JobsTest {
	TestSketch s;

	@Before
	public void start() throws Exception {
		s =	TestSketch.open();
	}

	@After
	public void close() throws Exception {
		s.close();
	}

	/**
	 * Leaves the sketch at the CATPart step with one valid XML and one JPEG, then Next, which sets
	 * thisRun to 1.
	 */
	private void toCatpartStage() throws Exception {
		s.answer("/in/facade.xml").click(20, 40);
		s.answer("/in/b1.jpg").clickRadio(1);
		s.click(20, 360);
		assertEquals(1, s.thisRun);
	}

	@Test
	public void startOpensTheWindowWithItsControls() throws Exception {
		assertNotNull(s.font);
		// setup's setValue(200) reached the field through the stand-in
		assertEquals(200, s.PartsMax);
		// the "Next..." button is drawn over the grey background
		TestSketch.waitFor(() -> s.get(15, 355) != s.color(128));
	}

	@Test
	public void chooseXmlChecksTheExtension() throws Exception {
		// nothing queued: the chooser is cancelled
		s.click(20, 40);
		// The cancelled chooser leaves the error text in place of the file name.
		assertEquals("ERROR! MUST BE A .XML!", s.bmpPath[0][1]);
		s.answer("/in/notes.txt").click(20, 40);
		assertEquals("ERROR! MUST BE A .XML!", s.bmpPath[0][1]);
		assertEquals(1, s.xmError);
		s.answer("/in/facade.xml").click(20, 40);
		assertEquals("/in/facade.xml", s.bmpPath[0][0]);
		// A valid pick stores the full path in [0][0] and the bare file name in [0][1].
		assertEquals("facade.xml", s.bmpPath[0][1]);
		assertEquals(0, s.xmError);
	}

	@Test
	public void chooseBitmapsAsksForTheCountAndChecksEach() throws Exception {
		s.answer("/in/facade.xml").click(20, 40);
		s.answer("/in/b1.jpg", "/in/b2.png").clickRadio(2);
		assertEquals(Arrays.asList("Please Select XML File:", "Please Select Bitmap Nr.1", "Please Select Bitmap Nr.2"), s.asked);
		assertEquals(2, s.numBitmaps);
		assertEquals("/in/b1.jpg", s.bmpPath[1][0]);
		assertEquals("b1.jpg", s.bmpPath[1][1]);
		// The PNG is refused, since only .jpg passes the check.
		assertEquals("ERROR! MUST BE A .JPG!", s.bmpPath[2][1]);
		s.click(20, 360);
		assertEquals(0, s.thisRun);
		assertEquals("Please select XML and Bitmaps first and make sure that all files are valid!", s.status);
	}

	@Test
	public void nextRefusesUntilReadyThenSwitchesToCatparts() throws Exception {
		s.click(20, 360);
		assertEquals(0, s.thisRun);
		assertEquals("Please select XML and Bitmaps first and make sure that all files are valid!", s.status);
		toCatpartStage();
		assertEquals(10, s.Treshold2);
		assertEquals(90, s.Treshold10);
	}

	@Test
	public void chooseCatpartsChecksTheExtension() throws Exception {
		toCatpartStage();
		s.answer("/in/wall.CATPart", "/in/wall.stl").clickRadio(2);
		assertEquals(2, s.numCatparts);
		assertEquals("/in/wall.CATPart", s.catPath[1][0]);
		// CATPart names are stored without their extension.
		assertEquals("wall", s.catPath[1][1]);
		assertEquals("ERROR! MUST BE A .CATPART!", s.catPath[2][1]);
		assertEquals(1, s.catError);
	}

	@Test
	public void slidersWriteTheirFields() throws Exception {
		s.drag(655, 100, 60);
		assertEquals(150, s.PartsMax);
		toCatpartStage();
		s.drag(325, 350, 295);
		assertEquals(75, s.Treshold3);
		// The drag stays with the slider the press hit, so Treshold4 does not take the same value.
		assertNotEquals(75, s.Treshold4);
	}
}
