/*
 * KDPromptBox reads isCanceled and getData as soon as show returns, so show must finish the pick
 * first, as a modal dialog does.
 */
package com.dornemex.cosmic.ctrl.swing;

/**
 * The picker a {@link KDPromptBox} opens (F7 or its button): show it, then, unless it was
 * cancelled, take its data.
 */
public interface KDPromptSelector {

	void show();

	boolean isCanceled();

	Object getData();
}
