package com.ralneno.theapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolor.mobihelp.Mobihelp;
import com.ralrolor.mobihelp.MobihelpConfig;
import com.ralrolor.mobihelp.activity.TicketListActivity;

/**
 * Help screen: its rows open the bundled help desk (knowledge base, a new ticket, the user's
 * conversations). The header and sliding menu are touched only when the host is
 * MainFragmentActivity.
 */
public class HelpFragment extends com.ralneno.theapp.utils.BaseFragment {

    private TextView kbTextView;
    private TextView rtTextView;
    private TextView lcTextView;

    private com.ralneno.theapp.utils.AppPrefs session;

    /** Mobihelp.init runs once a process, before the first row opens the help desk. */
    static boolean helpDeskStarted;

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startHelpDesk();
            if (v == kbTextView) {
                Mobihelp.showSupport(getActivity());
            } else if (v == rtTextView) {
                Mobihelp.showFeedback(getActivity());
            } else {
                startActivity(new Intent(getActivity(), TicketListActivity.class));
            }
        }
    };

    private void startHelpDesk() {
        if (!helpDeskStarted) {
            Mobihelp.init(getActivity(), new MobihelpConfig(getString(R.string.mobihelp_domain),
                    getString(R.string.mobihelp_app_id), getString(R.string.mobihelp_app_secret)));
            helpDeskStarted = true;
        }
        // the signed-in user, who may have changed since the last row
        Mobihelp.setUserEmail(getActivity(), session.getEmail());
        Mobihelp.setUserFullName(getActivity(), session.getUserName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.help_fragment, null);
        session = new com.ralneno.theapp.utils.AppPrefs(getActivity());
        kbTextView = (TextView) view.findViewById(R.id.kbTV);
        rtTextView = (TextView) view.findViewById(R.id.rtTV);
        lcTextView = (TextView) view.findViewById(R.id.lcTV);
        kbTextView.setOnClickListener(rowClickListener);
        rtTextView.setOnClickListener(rowClickListener);
        lcTextView.setOnClickListener(rowClickListener);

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
