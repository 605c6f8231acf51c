/*
 * An empty support-library Fragment subclass that HistoryFragment extends, and which currently
 * adds no behaviour.
 */
package com.braretix.mobile.assistant.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
