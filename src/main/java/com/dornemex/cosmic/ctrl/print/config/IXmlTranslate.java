package com.dornemex.cosmic.ctrl.print.config;

/**
 * Turns painters of one kind into XML and back; registered by painter name on KDPrinter.
 */
public interface IXmlTranslate {
}
