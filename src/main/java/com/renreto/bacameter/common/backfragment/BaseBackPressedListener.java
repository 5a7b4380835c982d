package com.renreto.bacameter.common.backfragment;

import android.support.v4.app.FragmentActivity;

/**
 * Back press handled by popping the activity's fragment back stack, which holds the screens,
 * instead of leaving the activity.
 */
public class BaseBackPressedListener implements OnBackPressListener {
    private final FragmentActivity activity;

    public BaseBackPressedListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doBack() {
        activity.getFragmentManager().popBackStack();
    }
}
