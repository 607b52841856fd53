package com.dornemex.cosmic.ctrl.ext;

import com.dornemex.cosmic.ctrl.workbench.logic.PerspectiveChangeListener;

/**
 * Puts the active perspective's status (sheet and cell) on the designer's frame.
 */
public interface IExtStatusBarManager extends PerspectiveChangeListener {
}
