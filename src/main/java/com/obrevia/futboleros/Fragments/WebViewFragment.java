/*
 * Hosts the layout for the in-app web view; it only inflates that layout and records the activity
 * its view belongs to.
 */
package com.obrevia.futboleros.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevia.futboleros.R;

public class WebViewFragment extends Fragment {

    Activity act;

    public WebViewFragment() {
        // Required empty public constructor
    }


    /**
     * Both parameters are ignored, and the fragment gets an empty argument bundle.
     */
    public static WebViewFragment newInstance(String param1, String param2) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Assumes the view's context is an Activity; any other context makes this cast throw
        // ClassCastException.
        act = (Activity) view.getContext();
    }
}
