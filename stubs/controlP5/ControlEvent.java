// Stand-in for the controlP5 GUI library: only what the sketch calls, written for this project.
package controlP5;

public class ControlEvent {
	private final Controller controller;

	ControlEvent(Controller theController) {
		controller =	theController;
	}

	/**
	 * controlP5's ControlEvent also gives the value and name; this one gives only the controller.
	 */
	public Controller controller() {
		return controller;
	}
}
