/*
 * Holds the toolbar items of one category in display order. An item without a position gets the
 * list size at the time it is added, and reSort orders the items by ascending index. Because
 * Collections.sort is stable, items with equal indexes keep their insertion order. For example,
 * adding an unordered item, then one preset to 5, then another unordered item gives indexes 0, 5
 * and 2, which reSort orders as 0, 2, 5.
 */
package com.dornemex.cosmic.ctrl.print.preview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ButtonItemGroup {

    private int index;

    private int category;

    private List coll;

    public ButtonItemGroup(int category) {
        this.category = category;
        this.configCollection();
    }

    /**
     * This is called from the constructor, so an override runs before any subclass fields are
     * initialized.
     */
    protected void configCollection() {
        coll = new ArrayList();
    }

    public void reSort() {
        Collections.sort(coll, new Comparator() {
            public int compare(Object o1, Object o2) {
                ButtonItem b1 = (ButtonItem) o1;
                ButtonItem b2 = (ButtonItem) o2;
                if (b1.getIndex() < b2.getIndex()) {
                    return -1;
                } else if (b1.getIndex() > b2.getIndex()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

    }

    public void addButtonItem(ButtonItem item) {
        // Null items are ignored.
        if (item != null) {
            if (item.getIndex() == ButtonItem.UNORDER) {
                item.setIndex(coll.size());
            }
            coll.add(item);
        }
    }

    public int getButtItemCount() {
        return coll.size();
    }

    /**
     * Returns the group's own list, so changes made to it change the group directly.
     */
    public List getButtonItems() {
        return coll;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }
}
