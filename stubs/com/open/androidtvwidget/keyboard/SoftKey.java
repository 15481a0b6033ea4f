/*
 * Stand-in for the TV widget library (com.open.androidtvwidget.keyboard), which no registry serves.
 * Own code written from its callers: one key of a SoftKeyboard, as XmlKeyboardLoader read it.
 */
package com.open.androidtvwidget.keyboard;

public class SoftKey {

    private final String mLabel;
    private final int mCode;

    SoftKey(String label, int code) {
        mLabel = label;
        mCode = code;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getCode() {
        return mCode;
    }
}
