// Stand-in for the controlP5 GUI library: only what the sketch calls, written for this project.
package controlP5;

import java.awt.event.MouseEvent;

import processing.core.PApplet;

// a vertical slider: min at the bottom, max at the top
public class Slider extends Controller {
	final float min, max;

	Slider(ControlP5 theControlP5, String theName, float theMin, float theMax, float theValue, int x, int y, int w, int h) {
		super(theControlP5, theName, theValue, x, y, w, h);
		min =	theMin;
		max =	theMax;
	}

	public void setValue(float theValue) {
		value =	PApplet.constrain(theValue, min, max);
		cp5.report(this);
	}

	public void setSliderMode(int theMode) {
		// the sketch only asks for mode 0, the bar filled from the bottom up to the value
	}

	void draw(PApplet p) {
		float filled =	h * (value - min) / (max - min);
		p.fill(0, 45, 90);
		p.rect(x, y, w, h);
		p.fill(0, 170, 255);
		p.rect(x, y + h - filled, w, filled);
		p.fill(255);
		p.text((int) value, x + w + 4, y + h);
		p.text(name, x, y + h + 14);
	}

	boolean mouse(int theId, int mx, int my) {
		if (theId == MouseEvent.MOUSE_PRESSED && !inside(mx, my, x, y, w, h)) return false;
		if (theId != MouseEvent.MOUSE_PRESSED && theId != MouseEvent.MOUSE_DRAGGED) return false;
		// This slider is always vertical, while controlP5 lays a slider out horizontally when it
		// is wider than tall.
		setValue(min + (max - min) * (y + h - my) / h);
		return true;
	}
}
