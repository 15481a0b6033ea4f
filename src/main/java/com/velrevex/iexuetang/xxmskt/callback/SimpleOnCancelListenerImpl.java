/*
 * Cancel listener that simply dismisses whichever dialog reported the cancel.
 */
package com.velrevex.iexuetang.xxmskt.callback;

import android.content.DialogInterface;

public class SimpleOnCancelListenerImpl implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
