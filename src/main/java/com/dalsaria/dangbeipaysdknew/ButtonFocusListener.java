/*
 * Handles focus changes on the pay screen's three option buttons, told apart by view ids 101, 102
 * and 103, each paired with its own label and icon. Gaining focus restyles the button and rebuilds
 * the activity's infoLayout with one line of text taken from the first payInfoList entry. It also
 * sets the activity's payMode and calls the matching option handler, while losing focus only
 * restyles. The decisions read and write shared activity fields (inputState, inputText,
 * lastFocusedId, optionFocused), and lastFocusedId is updated only at the very end, so every check
 * before that sees the previously focused button.
 */
package com.dalsaria.dangbeipaysdknew;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.dangbeipaysdknew.utils.LayoutUtils;
import com.dalsaria.dangbeipaysdknew.utils.ScreenAdapter;

class ButtonFocusListener implements View.OnFocusChangeListener {

    final DalsaRiaPayActivity activity;
    final TextView label;
    final ImageView icon;

    ButtonFocusListener(DalsaRiaPayActivity activity, TextView label, ImageView icon) {
        this.activity = activity;
        this.label = label;
        this.icon = icon;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        Log.d("tag", "");
        if (hasFocus) {
            if (v.getId() == 101 || v.getId() == 102) {
                if (activity.infoLayout != null) {
                    activity.infoLayout.removeAllViews();
                }
                activity.inputText = "";
                activity.refreshPanel();
            }
            // For 103 the info area is cleared only when focus came from 102 or no input is in
            // progress (inputState 0); otherwise the current panel content stays in place.
            if (v.getId() == 103) {
                if (activity.lastFocusedId == 102) {
                    if (activity.infoLayout != null) {
                        activity.infoLayout.removeAllViews();
                    }
                } else {
                    if (activity.inputState == 0) {
                        if (activity.infoLayout != null) {
                            activity.infoLayout.removeAllViews();
                        }
                    }
                }
            }
            v.setBackgroundColor(Color.parseColor(""));
            label.setTextColor(Color.parseColor(""));
            label.setAlpha(1.0F);
            if (v.getId() == 101) {
                activity.setIcon(icon, "");
            } else if (v.getId() == 102) {
                activity.setIcon(icon, "");
            } else if (v.getId() == 103) {
                activity.setIcon(icon, "");
            }
            activity.infoLayout.setGravity(Gravity.CENTER);
            TextView tv = new TextView(activity);
            tv.setTextColor(Color.parseColor(""));
            // setTextSize takes scaled pixels, so the screen-scaled pixel height is divided by
            // scaledDensity: on a 720-pixel-high screen scaleHeight(44) is 29, and with
            // scaledDensity 1.5 the size is about 19.3.
            tv.setTextSize(ScreenAdapter.scaleHeight(44) / activity.displayMetrics.scaledDensity);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTag("");
            SpannableStringBuilder builder = new SpannableStringBuilder(""
                    + activity.payInfoList.get(0).get("")
                    .toString() + "");
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(""));
            // The highlighted span starts at offset 5 and is as long as the payInfoList value, so
            // it ends at that length plus 5.
            builder.setSpan(span, 5, activity.payInfoList.get(0).get("").toString().length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(builder);
            // Width and height of -2 map to MATCH_PARENT in LayoutUtils; only the top margin of 65
            // design pixels is scaled.
            tv.setLayoutParams(LayoutUtils.createLayoutParams(0, 65, -2, -2, false));
            activity.infoLayout.addView(tv);
            if (v.getId() == 101) {
                activity.setOptionBackground(activity.optionOneView, "");
                activity.inputState = 0;
                activity.payMode = 0;
            }
            if (v.getId() == 102) {
                activity.setOptionBackground(activity.optionTwoView, "");
                activity.inputState = 0;
                activity.payMode = 0;
            }

            if (v.getId() == 103) {
                // onOptionThreeSelected runs under the same condition as the clearing step above,
                // since neither lastFocusedId nor inputState changes in between for 103.
                activity.payMode = 1;
                if (activity.lastFocusedId == 102) {
                    activity.onOptionThreeSelected();
                } else {
                    if (activity.inputState == 0) {
                        activity.onOptionThreeSelected();
                    }
                }
            }
            if (v.getId() == 101) {
                activity.onOptionOneSelected();
            }
            if (v.getId() == 102) {
                activity.onOptionTwoSelected();
            }
            activity.optionFocused = true;
            activity.lastFocusedId = v.getId();
        } else {
            v.setBackgroundColor(Color.parseColor(""));
            label.setTextColor(Color.parseColor(""));
            // An unfocused button keeps its label at half opacity, and the info area is left as it
            // is.
            label.setAlpha(0.5F);
            if (v.getId() == 101) {
                activity.setIcon(icon, "");
            } else if (v.getId() == 102) {
                activity.setIcon(icon, "");
            } else if (v.getId() == 103) {
                activity.setIcon(icon, "");
            }
        }
    }
}
