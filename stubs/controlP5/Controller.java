// Stand-in for the controlP5 GUI library: only what the sketch calls, written for this project.
package controlP5;

import processing.core.PApplet;

public abstract class Controller {
	final ControlP5 cp5;
	final String name;
	final int x, y, w, h;
	float value;
	private int id =	-1;

	Controller(ControlP5 theControlP5, String theName, float theValue, int theX, int theY, int theW, int theH) {
		cp5 =	theControlP5;
		name =	theName;
		value =	theValue;
		x =	theX;
		y =	theY;
		w =	theW;
		h =	theH;
	}

	public void setId(int theId) {
		id =	theId;
	}

	public int id() {
		return id;
	}

	static boolean inside(int mx, int my, int x, int y, int w, int h) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	abstract void draw(PApplet p);

	// true when the mouse event hit this controller
	abstract boolean mouse(int theId, int mx, int my);
}
