/*
 * Pager adapter in which every page is a PokazMiesieczniki for the same pozycja, with ilosc pages.
 */
package com.developer.kasper.nuras;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyAdapterMiesieczniki extends FragmentPagerAdapter {
    Context ctx;
    int ilosc,pozycja;


    public MyAdapterMiesieczniki(FragmentManager fm, Context context, int ile, int numer) {
        super(fm);
        ctx=context;
        ilosc=ile;
        pozycja=numer;
    }

    @Override
    public Fragment getItem(int position) {
        return new PokazMiesieczniki(ctx,pozycja);
    }

    @Override
    public int getCount() {
        return ilosc;
    }

    /**
     * Returning pozycja instead of position makes FragmentPagerAdapter tag its fragment by
     * pozycja, so an adapter for another entry builds a new fragment.
     */
    @Override
    public long getItemId(int position) {
        return pozycja;
    }



}
