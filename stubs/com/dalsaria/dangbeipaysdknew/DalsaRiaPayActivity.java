/*
 * Stand-in for the TV pay SDK's pay screen (com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity), which
 * no registry serves. A billing service, so a plain stand-in written from its callers: it shows the
 * order it was given (intent extras PID, order, Pname, Pprice, Pdesc, Pchannel) and takes no payment.
 * However it is left (its button or Back) it finishes with RESULT_OK and the int extra "back" = 2,
 * "payment not finished".
 *
 * It also declares the members the SDK's PayPollThread, ResetViewsTask, RefreshPayTask and
 * ButtonFocusListener use. The stand-in starts none of them: it offers no pay options and polls no
 * pay server.
 */
package com.dalsaria.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaria.dangbeipaysdknew.http.PayLogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DalsaRiaPayActivity extends Activity {

    /** "back" result: the payment was not finished. */
    static final int BACK_UNPAID = 2;

    private static final String[] ORDER_EXTRAS = {"Pname", "Pprice", "Pdesc", "order", "PID", "Pchannel"};
    private static final String[] ORDER_LABELS = {"商品", "价格", "说明", "订单号", "PID", "渠道"};

    LinearLayout contentLayout;
    LinearLayout infoLayout;
    View overlayView;
    View optionOneView;
    View optionTwoView;
    DisplayMetrics displayMetrics;

    /** The order given, as one map of the intent extras. */
    ArrayList<HashMap<String, String>> payInfoList = new ArrayList<>();
    String orderId;

    String inputText = "";
    int inputState;
    int payMode;
    int lastFocusedId;
    boolean optionFocused;
    int refreshParam;

    volatile boolean pollingStopped;
    boolean alPolling;
    ArrayList<HashMap<String, String>> pollResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();

        HashMap<String, String> payInfo = new HashMap<>();
        Intent intent = getIntent();
        for (String extra : ORDER_EXTRAS) {
            String value = intent.getStringExtra(extra);
            payInfo.put(extra, value == null ? "" : value);
        }
        payInfoList.add(payInfo);
        orderId = payInfo.get("order");

        // Nothing is paid here, so every way out answers unpaid.
        Intent result = new Intent();
        result.putExtra("back", BACK_UNPAID);
        setResult(RESULT_OK, result);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        setContentView(contentLayout);
        rebuildLayout();
    }

    void rebuildLayout() {
        TextView title = new TextView(this);
        title.setText("订单支付");
        title.setTextSize(28);
        contentLayout.addView(title);

        infoLayout = new LinearLayout(this);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(infoLayout);
        refreshPanel();

        TextView note = new TextView(this);
        note.setText("此处不能完成支付");
        contentLayout.addView(note);

        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentLayout.addView(back);
        back.requestFocus();
    }

    /** Shows the order lines in infoLayout. */
    void refreshPanel() {
        HashMap<String, String> payInfo = payInfoList.get(0);
        for (int i = 0; i < ORDER_EXTRAS.length; i++) {
            TextView line = new TextView(this);
            line.setText(ORDER_LABELS[i] + ": " + payInfo.get(ORDER_EXTRAS[i]));
            infoLayout.addView(line);
        }
    }

    /** The stand-in has one pay view, the order panel. */
    void refreshPayView(int refreshParam) {
        infoLayout.removeAllViews();
        refreshPanel();
    }

    /** The stand-in polls no pay server, so it knows no payment of any order. */
    ArrayList<HashMap<String, String>> query(String orderId, int type) {
        return new ArrayList<>();
    }

    void handleFailure(int code) {
        PayLogUtils.d("pay failed : " + code);
        pollingStopped = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    // The stand-in offers no pay options, so these have nothing to show.
    void setIcon(ImageView icon, String name) {
    }

    void setOptionBackground(View option, String name) {
    }

    void onOptionOneSelected() {
    }

    void onOptionTwoSelected() {
    }

    void onOptionThreeSelected() {
    }
}
