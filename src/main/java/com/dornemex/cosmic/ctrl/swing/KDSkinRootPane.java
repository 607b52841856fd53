/*
 * A JRootPane subclass that changes no behaviour; only its type differs from JRootPane.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JRootPane;

/**
 * The root pane of the controls' skinned windows.
 */
public class KDSkinRootPane extends JRootPane {

	private static final long serialVersionUID = 1L;
}
