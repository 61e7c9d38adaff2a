/*
 * Stand-in for the kankan wheel widget library (kankan.wheel.widget), written for this project
 * with only the members the app calls.
 */
package kankan.wheel.widget;

/**
 * Told when a drag or fling of a wheel starts and when it has come to rest.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
