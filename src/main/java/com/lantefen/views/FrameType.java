/*
 * Screen identifiers carried as intent tags; a null tag maps to NONE, other strings go through
 * valueOf.
 */
package com.lantefen.views;

public enum FrameType {
    NONE,
    Activity_UpdateChild,
    Frame_Money,
    Frame_Pay_dianxin,
    Frame_pay_method_select;

    public static FrameType StringToFrameType(String tag) {
        return (tag != null) ? FrameType.valueOf(tag) != null ? FrameType.valueOf(tag) : FrameType.NONE : FrameType.NONE;
    }
}
