/*
 * Stand-in for the TV widget library (com.open.androidtvwidget.keyboard.SoftKeyboard), which no
 * registry serves. Own code written from its callers (SkbPool): the rows of keys that
 * XmlKeyboardLoader read from a keyboard layout, top row first, keys left to right.
 */
package com.open.androidtvwidget.keyboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoftKeyboard {

    private final List<List<SoftKey>> mRows = new ArrayList<>();

    void addRow() {
        mRows.add(new ArrayList<SoftKey>());
    }

    void addKey(SoftKey key) {
        if (mRows.isEmpty()) {
            addRow();
        }
        mRows.get(mRows.size() - 1).add(key);
    }

    public int getRowCount() {
        return mRows.size();
    }

    public List<SoftKey> getRowKeys(int row) {
        return Collections.unmodifiableList(mRows.get(row));
    }
}
