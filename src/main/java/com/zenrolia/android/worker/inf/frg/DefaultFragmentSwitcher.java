/*
 * Maps one-letter tags to fragment instances held in a static map: init fills the map, and
 * switchProperFragment looks a tag up in it.
 */
package com.zenrolia.android.worker.inf.frg;

import android.support.v4.app.Fragment;

import com.zenrolia.android.worker.func.main.fragments.JobInfoFragment;
import com.zenrolia.android.worker.func.main.fragments.MoreFragment;
import com.zenrolia.android.worker.func.main.fragments.SearchEmployerFragment;
import com.zenrolia.android.worker.func.main.fragments.TrainingDataFragment;

import java.util.HashMap;
import java.util.Map;

public class DefaultFragmentSwitcher implements FragmentSwitcher {

  /**
   * Creates fresh fragments on every call, replacing any instance already stored under the same
   * tag.
   */
  public void init(){
    tagFragments.put("j", new JobInfoFragment());
    tagFragments.put("s", new SearchEmployerFragment());
    tagFragments.put("t", new TrainingDataFragment());
    tagFragments.put("m", new MoreFragment());
  }

  /**
   * Static, so every switcher shares this one map.
   */
  public static final Map<String,Fragment> tagFragments = new HashMap<String, Fragment>();

  /**
   * Returns null for an unknown tag, or for any tag before init has run.
   */
  public Fragment switchProperFragment(String tag) {
     return tagFragments.get(tag);
  }
}
