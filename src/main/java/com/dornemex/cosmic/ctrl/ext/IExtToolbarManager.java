package com.dornemex.cosmic.ctrl.ext;

import com.dornemex.cosmic.ctrl.workbench.logic.PerspectiveChangeListener;

/**
 * Puts the active perspective's toolbars on the designer's frame.
 */
public interface IExtToolbarManager extends PerspectiveChangeListener {
}
