package com.dornemex.cosmic.ctrl.common.restype.def.io;

/**
 * The resource type definitions reader's class; the workbench names it only for its logger's
 * package.
 */
public class Xml2ResTypeDefs {
}
