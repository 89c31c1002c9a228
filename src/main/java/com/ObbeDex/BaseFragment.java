/*
 * Fragment subclass adding only the public no-argument constructor the framework needs.
 */
package com.ObbeDex;

import android.app.Fragment;

public class BaseFragment extends Fragment {

    public BaseFragment() {
        super();
    }

}
