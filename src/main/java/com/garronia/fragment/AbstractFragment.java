package com.garronia.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's pager pages, which are hosted by the support FragmentActivity screens
 * (AbstractFragmentActivity).
 */
public class AbstractFragment extends Fragment {

}
