/*
 * Contact tab fragment: inflates the shared strony layout and fills its ViewPager from
 * MyAdapterKontakt through the child fragment manager, so the pager's pages live inside this
 * fragment.
 */
package com.developer.kasper.nuras;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tab z kontaktem: jedna strona z adresem strony czasopisma.
 */
public class KontaktTab extends Fragment {
    View rootView;
    ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.strony, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mViewPager.setAdapter(new MyAdapterKontakt(getChildFragmentManager(), getContext()));
        return rootView;
    }
}
