/*
 * Supplies fragments with shared helpers: showWaitingDialog and dismissWaitingDialog share one
 * weak reference to the latest waiting dialog, so a screen shows it before a request and dismisses
 * it when the request ends. Short toasts, pixel dimensions and the product ID are thin wrappers.
 */
package com.velrevex.iexuetang.xxmskt.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.DimenRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;

import java.lang.ref.WeakReference;

@SuppressLint("Registered")
public class BaseFragment extends Fragment {

    /**
     * Held weakly so the fragment does not keep the dialog alive; each show replaces it, so only
     * the latest dialog can be dismissed.
     */
    private WeakReference<AlertDialog> waitingDialogKeeper = new WeakReference<>(null);

    @SuppressLint("InflateParams")
    public void showWaitingDialog(String message, boolean canBeCancel, DialogInterface.OnCancelListener onCancelListener) {
        if (getContext() != null) {
            View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_waiting, null);
            ((TextView)dialogLayout.findViewById(R.id.dialog_waiting_text)).setText(message);
            ((AnimationDrawable)((ImageView)dialogLayout.findViewById(R.id.dialog_waiting_icon)).getDrawable()).start();
            AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.emptyDialogStyle)
                    .setView(dialogLayout)
                    .setCancelable(canBeCancel)
                    .setOnCancelListener(onCancelListener)
                    .create();
            waitingDialogKeeper = new WeakReference<>(alertDialog);
            alertDialog.show();
        }
    }

    public void dismissWaitingDialog() {
        AlertDialog alertDialog = waitingDialogKeeper.get();
        // A dialog that was already canceled or is gone is skipped, and the reference is then left
        // uncleared.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            waitingDialogKeeper.clear();
        }
    }

    public void showToast(String message) {
        if (getContext() != null) Toast.makeText(getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public float getDimension(@DimenRes int id) {
        return getResources().getDimension(id);
    }

    public String getProductID() {
        return ValueConfig.getProductID();
    }
}
