package com.dornemex.cosmic.ctrl.excel.expans.model;

/**
 * 扩展属性动作
 *
 */
public class ExtPropsAction {

}
