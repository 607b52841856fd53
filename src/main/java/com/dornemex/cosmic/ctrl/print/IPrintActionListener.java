/*
 * The callbacks one listener gets around printing: before pagination, before printing, before
 * previewing, and when the preview closes.
 */
package com.dornemex.cosmic.ctrl.print;

import java.util.EventListener;

/**
 * Told before pagination, before printing, before previewing and when a preview closes.
 */
public interface IPrintActionListener extends EventListener {

	void beforePrintOrPreview();

	void beforePrint();

	void beforePreview();

	void closePreview();
}
