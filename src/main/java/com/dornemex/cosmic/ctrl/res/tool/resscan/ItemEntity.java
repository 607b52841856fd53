/*
 * Holds one literal's text as CNScanner collects it, unescaped so it can be matched against
 * resource texts.
 */
package com.dornemex.cosmic.ctrl.res.tool.resscan;

/**
 * One Chinese string literal found in a source file; the value is the literal's text with its
 * escapes resolved.
 */
public class ItemEntity {
    private String value;

    public ItemEntity(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
