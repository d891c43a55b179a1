/*
 * Supplies, for each position, a fragment and its tag, plus the number of positions.
 */
package com.zalnoza.medicinejd.utils;

import android.support.v4.app.Fragment;

public interface FragmentNavigatorAdapter {
    Fragment onCreateFragment(int position);
    String getTag(int position);
    int getCount();
}
