package com.quavador.companion.module.wechat.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that {@link ActionBarActivity} hosts. ActionBarActivity creates them by
 * class, so each needs a public no-argument constructor.
 */
public class AppBaseFragment extends Fragment {
}
