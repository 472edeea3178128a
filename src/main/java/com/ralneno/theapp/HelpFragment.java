package com.ralneno.theapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Help screen. The header and sliding menu are touched only when the host is MainFragmentActivity.
 */
public class HelpFragment extends com.ralneno.theapp.utils.BaseFragment {

    private TextView kbTextView;
    private TextView rtTextView;
    private TextView lcTextView;

    private com.ralneno.theapp.utils.AppPrefs session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.help_fragment, null);
        session = new com.ralneno.theapp.utils.AppPrefs(getActivity());
        kbTextView = (TextView) view.findViewById(R.id.kbTV);
        rtTextView = (TextView) view.findViewById(R.id.rtTV);
        lcTextView = (TextView) view.findViewById(R.id.lcTV);

        // Compares the exact class, so a subclass host is not touched.
        if (getActivity().getClass() == MainFragmentActivity.class)
            ((MainFragmentActivity) getActivity()).header.reset();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity().getClass() == MainFragmentActivity.class) {
            ((MainFragmentActivity) getActivity()).showHeader();
            ((MainFragmentActivity) getActivity()).navigationDrawer.highlightRow(3);
        }
    }

    /**
     * Nothing is running that needs stopping at cleanup.
     */
    @Override
    public void cleanup() {

    }

}
