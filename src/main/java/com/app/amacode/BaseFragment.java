package com.app.amacode;

import android.support.v4.app.Fragment;

/**
 * Base Fragment of our Fragments. This Fragment extends SupportFragment.
 */
public class BaseFragment extends Fragment {
    public String title;
}
