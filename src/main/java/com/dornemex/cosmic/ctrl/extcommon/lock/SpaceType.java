/*
 * Three space kinds (collaboration, personal and preset), each tied to a fixed integer code from 0
 * to 2.
 */
package com.dornemex.cosmic.ctrl.extcommon.lock;

public enum SpaceType {

    /**协作空间*/
    COLLABORATION(0),
    /** 个人空间*/
    PERSONAL(1),
    /** 预置空间*/
    PRESET(2);

    private int value;

    private SpaceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
