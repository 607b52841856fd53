/*
 * Two lock kinds, implicit and explicit, each paired with a fixed integer code.
 */
package com.dornemex.cosmic.ctrl.extcommon.lock;

/**
 * 锁定类型
 *
 */
public enum LockType {

    /** 隐式锁*/
    IMPLICIT_LOCK(0),
    /** 显式锁*/
    EXPLICIT_LOCK(1);

    /**
     * Assigned only by the constructor: 0 or 1.
     */
    private int value;

    private LockType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
