package com.dornemex.cosmic.ctrl.print.ui;

/**
 * A filter a caller sets on KDPrinter for its own painters.
 */
public interface IPaintFilter {
}
