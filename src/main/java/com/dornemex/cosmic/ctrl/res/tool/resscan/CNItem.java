/*
 * Pairs a scanned file's path with the ItemEntity objects CNScanner found in it.
 */
package com.dornemex.cosmic.ctrl.res.tool.resscan;

import java.util.List;

/**
 * A scanned source file and its Chinese string literals, in source order.
 */
public class CNItem {
    private String file;
    /**
     * Raw list; getItem casts each element to ItemEntity, so any other element type fails there.
     */
    private List items;

    public CNItem(String file, List items) {
        this.file = file;
        this.items = items;
    }

    public String getFile() {
        return file;
    }

    public int getItemCount() {
        return items.size();
    }

    public ItemEntity getItem(int index) {
        return (ItemEntity) items.get(index);
    }
}
