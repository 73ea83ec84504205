/*
 * Base for this package's fragments: it needs the host activity to implement
 * OnFragmentInteractionListener and keeps that activity in listener, through which subclasses send
 * page-action codes. onAttach stores the cast activity or fails with an exception naming it, and
 * onDetach sends code 5 before dropping the reference, so listener is set only between the two.
 * newInstance packs two strings into the arguments, and onCreate reads them back if arguments
 * exist.
 */
package me.calveren.poems.app.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.calveren.poems.app.R;

public class BaseFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onAttach and cleared in onDetach; subclasses call it only while the fragment is
     * attached.
     */
    protected OnFragmentInteractionListener listener;

    private String mParam1;
    private String mParam2;

    public static BaseFragment newInstance(String param1, String param2) {
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    public void onFragmentInteraction(Uri uri) {
        if (listener != null) {

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // The exception is thrown again with the activity's name in it, so the failure shows
            // which host lacks the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Code 5 goes out on every detach, subclasses included, before the reference is cleared.
        listener.onPageAction(5);
        listener = null;
    }

    public void removeSelf() {
        // commit queues the removal, which runs later on the main thread rather than before this
        // returns.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * The codes sent in this package are 3, 4, 5, 7 and 8, and the host decides what each means.
     */
    public interface OnFragmentInteractionListener {
        public void onPageAction(int pageAction);
    }

}
