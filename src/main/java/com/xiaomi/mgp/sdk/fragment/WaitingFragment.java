/*
 * Builds the body of a waiting dialog: inflates the layout by resource name and fills its
 * description from the fragment arguments, so a caller sets "desc" before showing the fragment.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * A waiting panel shown while a request runs: a spinner and the text of argument "desc".
 */
public class WaitingFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed only when a dialog exists; without one the view is just
        // inflated.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "R.layout.migame_fragment_waiting"), container, false);
        TextView descView = view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.tv_waiting_desc"));
        Bundle args = getArguments();
        // Missing arguments or a missing "desc" key leave the text empty.
        descView.setText(args == null ? "" : args.getString("desc", ""));
        return view;
    }
}
