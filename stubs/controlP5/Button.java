// Stand-in for the controlP5 GUI library: only what the sketch calls, written for this project.
package controlP5;

import java.awt.event.MouseEvent;

import processing.core.PApplet;

public class Button extends Controller {
	Button(ControlP5 theControlP5, String theName, float theValue, int x, int y, int w, int h) {
		super(theControlP5, theName, theValue, x, y, w, h);
	}

	void draw(PApplet p) {
		p.fill(0, 45, 90);
		p.rect(x, y, w, h);
		p.fill(255);
		p.text(name, x + 4, y + h - 6);
	}

	boolean mouse(int theId, int mx, int my) {
		if (theId != MouseEvent.MOUSE_PRESSED || !inside(mx, my, x, y, w, h)) return false;
		cp5.report(this);
		return true;
	}
}
