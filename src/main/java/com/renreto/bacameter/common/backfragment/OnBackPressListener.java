/*
 * Callback with a single doBack method for handling a back press.
 */
package com.renreto.bacameter.common.backfragment;

public interface OnBackPressListener {
    void doBack();
}
