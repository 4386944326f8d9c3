/*
 * Runs the real sketch in a window with both file choosers replaced by a queue. Each prompt is
 * recorded in asked and answered with the next queued path, or null once the queue is empty. Tests
 * post mouse events on the AWT thread and then wait for the animation thread to draw two more
 * frames, so the sketch has handled them before fields are read.
 */
package garvavel;

import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import processing.core.PApplet;

/**
 * The sketch, started in a window as main() does, with its file choosers answered from a queue of
 * prepared paths. Clicks go through the AWT event queue to the sketch.
 */
public class TestSketch extends BitmapCat3D_v2 {
	/**
	 * Set by the constructor, because PApplet.main builds the instance by reflection and returns
	 * nothing; volatile because the test thread polls it.
	 */
	static volatile TestSketch started;
	final Queue<String> answers =	new ConcurrentLinkedQueue<String>();
	final List<String> asked =	new CopyOnWriteArrayList<String>();

	public TestSketch() {
		started =	this;
	}

	public String selectInput(String prompt) {
		asked.add(prompt);
		return answers.poll();
	}

	public String selectOutput(String prompt) {
		asked.add(prompt);
		return answers.poll();
	}

	static TestSketch open() throws Exception {
		started =	null;
		PApplet.main(new String[] { "--present", TestSketch.class.getName() });
		// frameCount above 2 means setup() has finished and drawing has begun.
		waitFor(() -> started != null && started.frameCount > 2);
		return started;
	}

	void close() throws Exception {
		stop();
		// The frame is an AWT window, so it is disposed on the event thread.
		EventQueue.invokeAndWait(() -> frame.dispose());
	}

	TestSketch answer(String... paths) {
		for (String p : paths) answers.add(p);
		return this;
	}

	void click(int x, int y) throws Exception {
		post(MouseEvent.MOUSE_PRESSED, x, y);
		post(MouseEvent.MOUSE_RELEASED, x, y);
		settle();
	}

	void drag(int x, int fromY, int toY) throws Exception {
		post(MouseEvent.MOUSE_PRESSED, x, fromY);
		post(MouseEvent.MOUSE_DRAGGED, x, toY);
		post(MouseEvent.MOUSE_RELEASED, x, toY);
		settle();
	}

	void clickRadio(int item) throws Exception {
		// Items lie 18 px apart: item 1 is clicked at (135, 93), item 2 at (135, 111).
		click(135, 75 + 18 * item);
	}

	private void post(int id, int x, int y) throws Exception {
		MouseEvent e =	new MouseEvent(this, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
		// invokeAndWait returns once the event is dispatched; the sketch may act on it later,
		// which settle() waits for.
		EventQueue.invokeAndWait(() -> dispatchEvent(e));
	}

	// two whole frames after the events were queued, the animation thread has handled them
	private void settle() throws Exception {
		int f =	frameCount;
		waitFor(() -> frameCount >= f + 2);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Fails the test after 30 s, checking the condition every 20 ms.
		long end =	System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
