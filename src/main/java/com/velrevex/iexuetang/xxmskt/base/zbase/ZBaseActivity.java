/*
 * Adds activity helpers: a waiting dialog that dismisses itself when canceled, a non-cancelable
 * loading dialog, and a press-twice exit.
 */
package com.velrevex.iexuetang.xxmskt.base.zbase;

import android.widget.Toast;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.callback.SimpleOnCancelListenerImpl;

public class ZBaseActivity extends BaseActivity {
    public static final int REQUEST_CODE_EXITA_APP = 114;
    public static final int REQUEST_CODE_OPEN_LOGIN = 10;
    private long mExitTime = 0;
    private SimpleOnCancelListenerImpl mSimpleOnCancelListener;

    /**
     * Reuses one lazily made cancel listener for every dialog this activity shows.
     */
    public void showWaitingDialog(String title, boolean cancelable) {
        if (mSimpleOnCancelListener == null)
            mSimpleOnCancelListener = new SimpleOnCancelListenerImpl();
        showWaitingDialog(title, cancelable, mSimpleOnCancelListener);
    }

    public void showLoadingDialog() {
        showWaitingDialog(this.getString(R.string.loading), false);
    }

    public void exitApp() {
        // A second press within 2000 ms exits. After a press at 4000 ms, a press at 5000 ms ends
        // the process, while one at 7000 ms only resets the timer and toasts again.
        if ((System.currentTimeMillis() - this.mExitTime) > 2000) {
            this.mExitTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        } else {
            this.finish();
            System.exit(0);
        }
    }
}
