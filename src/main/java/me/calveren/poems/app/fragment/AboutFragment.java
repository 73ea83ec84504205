/*
 * A fragment that takes BaseFragment's layout, arguments and host-listener wiring unchanged.
 */
package me.calveren.poems.app.fragment;

import android.view.View;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
