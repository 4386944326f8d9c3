// Stand-in for the controlP5 GUI library: only what the sketch calls, written for this project.
package controlP5;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import processing.core.PApplet;

public class ControlP5 {
	final PApplet papplet;
	final ArrayList<Controller> controllers =	new ArrayList<Controller>();
	private Controller pressed;
	private final ArrayList<MouseEvent> events =	new ArrayList<MouseEvent>();

	public ControlP5(PApplet theApplet) {
		papplet =	theApplet;
		papplet.registerDraw(this);
		papplet.registerMouseEvent(this);
	}

	public Controller addButton(String theName, float theValue, int x, int y, int w, int h) {
		return add(new Button(this, theName, theValue, x, y, w, h));
	}

	public Slider addSlider(String theName, float theMin, float theMax, float theValue, int x, int y, int w, int h) {
		return add(new Slider(this, theName, theMin, theMax, theValue, x, y, w, h));
	}

	public Radio addRadio(String theName, int x, int y, int theItemWidth, int theItemHeight, int theSpacing) {
		return add(new Radio(this, theName, x, y, theItemWidth, theItemHeight, theSpacing));
	}

	public void lock() {
		// controlP5 locks controllers against being dragged around the window; here none can be.
	}

	<C extends Controller> C add(C theController) {
		controllers.add(theController);
		return theController;
	}

	// called by Processing after the sketch's draw() and its mouse events
	public void draw() {
		while (!events.isEmpty()) handle(events.remove(0));
		for (Controller c : controllers) c.draw(papplet);
	}

	// called by Processing on the animation thread while the sketch loops. Processing holds its
	// event queue meanwhile, and a file chooser opened from a handler waits for the AWT thread,
	// which may wait for that queue; so the event is handled in draw().
	public void mouseEvent(MouseEvent theEvent) {
		// while the sketch is paused (a file chooser is open) the event comes on the AWT thread
		if (!EventQueue.isDispatchThread()) events.add(theEvent);
	}

	private void handle(MouseEvent theEvent) {
		// a drag goes on with the controller that the press hit, also outside it
		if (theEvent.getID() == MouseEvent.MOUSE_DRAGGED) {
			if (pressed != null) pressed.mouse(theEvent.getID(), theEvent.getX(), theEvent.getY());
			return;
		}
		pressed =	null;
		for (Controller c : new ArrayList<Controller>(controllers)) {
			if (c.mouse(theEvent.getID(), theEvent.getX(), theEvent.getY())) {
				pressed =	c;
				return;
			}
		}
	}

	// writes the sketch's field of the controller's name or calls its method of that name,
	// then hands the event to the sketch's controlEvent
	void report(Controller theController) {
		// The value is cut to int, and only int methods are looked for; controlP5 also plugs float
		// values into fields and methods.
		int v =	(int) theController.value;
		try {
			Field f =	field(theController.name);
			Method m =	method(theController.name, int.class);
			if (f != null) f.setInt(papplet, v);
			else if (m != null) m.invoke(papplet, v);
			m =	method("controlEvent", ControlEvent.class);
			if (m != null) m.invoke(papplet, new ControlEvent(theController));
		}
		catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private Field field(String theName) {
		for (Class<?> c =	papplet.getClass(); c != PApplet.class; c =	c.getSuperclass()) {
			try {
				Field f =	c.getDeclaredField(theName);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	private Method method(String theName, Class<?> theType) {
		for (Class<?> c =	papplet.getClass(); c != PApplet.class; c =	c.getSuperclass()) {
			try {
				Method m =	c.getDeclaredMethod(theName, theType);
				m.setAccessible(true);
				return m;
			}
			catch (NoSuchMethodException e) {
			}
		}
		return null;
	}
}
