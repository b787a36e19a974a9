/*
 * Pager adapter with exactly one page; getItem ignores the position and returns a new
 * PokazKontakt, which takes no constructor arguments.
 */
package com.developer.kasper.nuras;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyAdapterKontakt extends FragmentPagerAdapter {
    Context ctx;


    public MyAdapterKontakt(FragmentManager fm, Context context) {
        super(fm);
        ctx=context;
    }

    @Override
    public Fragment getItem(int position) {
        return new PokazKontakt();
    }

    @Override
    public int getCount() {
        return 1;
    }



}
