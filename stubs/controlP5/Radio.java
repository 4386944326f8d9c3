// Stand-in for the controlP5 GUI library: only what the sketch calls, written for this project.
package controlP5;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import processing.core.PApplet;

// items one below the other; a click on an item that is not selected selects and reports it
public class Radio extends Controller {
	final int spacing;
	final ArrayList<String> labels =	new ArrayList<String>();
	final ArrayList<Integer> values =	new ArrayList<Integer>();
	int selected =	-1;

	Radio(ControlP5 theControlP5, String theName, int x, int y, int w, int h, int theSpacing) {
		super(theControlP5, theName, 0, x, y, w, h);
		spacing =	theSpacing;
	}

	public void add(String theLabel, int theValue) {
		labels.add(theLabel);
		values.add(theValue);
		// the first item is selected and reported at once
		if (labels.size() == 1) select(0);
	}

	public void remove() {
		cp5.controllers.remove(this);
	}

	private void select(int theItem) {
		selected =	theItem;
		value =	values.get(theItem);
		cp5.report(this);
	}

	void draw(PApplet p) {
		for (int i =	0; i < labels.size(); i++) {
			p.fill(i == selected ? 255 : 0);
			p.rect(x, y + i * spacing, w, h);
			p.fill(255);
			p.text(labels.get(i), x + w + 4, y + i * spacing + h);
		}
	}

	boolean mouse(int theId, int mx, int my) {
		if (theId != MouseEvent.MOUSE_PRESSED) return false;
		for (int i =	0; i < labels.size(); i++) {
			if (inside(mx, my, x, y + i * spacing, w, h)) {
				if (i != selected) select(i);
				return true;
			}
		}
		return false;
	}
}
