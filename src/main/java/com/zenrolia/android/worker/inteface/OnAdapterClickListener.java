/*
 * A callback for a click in an adapter, receiving the clicked view and its item of type T.
 */
package com.zenrolia.android.worker.inteface;

import android.view.View;

public interface OnAdapterClickListener<T> {
    void onAdapterClick(View view, T o);
}
