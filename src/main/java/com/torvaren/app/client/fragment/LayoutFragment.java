package com.torvaren.app.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that inflates the layout resource passed in its arguments.
 */

public class LayoutFragment extends Fragment {

    /**
     * Stays 0 when arguments lack "layoutResId", and inflating 0 will fail.
     */
    private int layoutResId;

    public LayoutFragment() {
        // Required empty public constructor
    }

    /**
     * @param layoutResId layout resource to inflate
     * @return A new instance of fragment LayoutFragment.
     */
    public static LayoutFragment newInstance(int layoutResId) {
        LayoutFragment fragment = new LayoutFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        // Passed as arguments so the value survives when the system recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            this.layoutResId = getArguments().getInt("layoutResId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(this.layoutResId, container, false);

        return view;
    }
}
