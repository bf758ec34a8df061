/*
 * Supplies a Fragment for a tag; implementations set up their lookups in init.
 */
package com.zenrolia.android.worker.inf.frg;

import android.support.v4.app.Fragment;

public interface FragmentSwitcher {

  public void init();

  public Fragment switchProperFragment(String tag);
}
