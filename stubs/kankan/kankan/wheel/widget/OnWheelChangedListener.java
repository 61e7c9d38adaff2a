/*
 * Stand-in for the kankan wheel widget library (kankan.wheel.widget), written for this project
 * with only the members the app calls.
 */
package kankan.wheel.widget;

/**
 * Told whenever the current item of a wheel changes, by touch or by setCurrentItem.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
