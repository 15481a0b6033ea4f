/*
 * Shows the static feedback page. onCreateView inflates its layout without attaching it to the
 * container, leaving attachment to the fragment manager, and returns no view when the container is
 * null.
 */
package com.velrevex.iexuetang.xxmskt.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseFragment;

public final class FeedBackFragment extends BaseFragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R.layout.fragment_user_center_feedback, container, false);
    }
}
