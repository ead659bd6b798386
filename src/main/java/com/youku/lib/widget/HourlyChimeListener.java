/*
 * A callback with one method and no arguments; the listener learns only that a mark was reached.
 */
package com.youku.lib.widget;

/** Told by the clock view on every full and half hour. */
public interface HourlyChimeListener {
	void onHourlyChimeSignal();
}
