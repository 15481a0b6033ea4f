/*
 * Stand-in for the TV widget library (com.open.androidtvwidget.bridge.RecyclerViewBridge), which no
 * registry serves. Own code written from its callers: the effect bridge they set on a MainUpView that
 * follows the items of a RecyclerViewTV. The frame work is BaseEffectBridge's; the items' own moves
 * come back through RecyclerViewTV.OnItemListener.onReviseFocusFollow.
 */
package com.open.androidtvwidget.bridge;

public class RecyclerViewBridge extends BaseEffectBridge {
}
