/*
 * The preview window types, and the codes the print and page dialogs return.
 */
package com.dornemex.cosmic.ctrl.print;

/**
 * Constants of the print component.
 */
public interface KDPConstant {

	/** Preview window types for {@link KDPrinter#setPreviewWindowType(int)}. */
	int PREVIEW_DIALOG = 0;
	int PREVIEW_FRAME = 1;

	/** Buttons of the print and page dialogs. */
	int STATUS_PRINT = 1;
	/**
	 * The print dialog returns this for the cancel button and also when the dialog is closed
	 * without a choice.
	 */
	int STATUS_CANCEL = 2;
	int STATUS_PREVIEW = 3;
}
