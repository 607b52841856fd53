package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JComponent;

/**
 * A control whose failed input check may still let a mouse operation on another component go on.
 */
public interface IAllowedMouseProcess {

	/**
	 * @param target the component the mouse operates on
	 * @return whether the operation may go on although this control's input is not valid
	 */
	boolean shouldProcessMouseOprt(JComponent target);
}
