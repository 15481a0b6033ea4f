/*
 * Shows a confirm dialog and reports the choice to the caller through the activity result,
 * finishing on either button.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;

/**
 * 退出确认对话框: 确定返回 RESULT_OK , 取消或返回键返回 RESULT_CANCELED
 */
public final class ExitConfirmActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_confirm);
        // The result is preset so that leaving by the back key, which never reaches onClick, still
        // returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        findViewById(R.id.exit_confirm_ok).setOnClickListener(this);
        findViewById(R.id.exit_confirm_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the OK button counts as cancel.
        setResult(v.getId() == R.id.exit_confirm_ok ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
