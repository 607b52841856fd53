/*
 * A zoom scale that prints as a whole percentage, so 1.25 prints as "125%".
 */
package com.dornemex.cosmic.ctrl.print.preview;

/**
 * A zoom scale shown as a percentage (1.0 is "100%").
 */
public class ZoomPercent {

	private final float value;

	public ZoomPercent(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}

	public String toString() {
		return Math.round(value * 100) + "%";
	}
}
