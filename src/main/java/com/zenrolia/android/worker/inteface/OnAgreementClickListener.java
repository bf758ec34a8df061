/*
 * A callback interface with a single no-argument method, onAgreementClick, for click handling.
 */
package com.zenrolia.android.worker.inteface;

public interface OnAgreementClickListener {
    void onAgreementClick();
}
