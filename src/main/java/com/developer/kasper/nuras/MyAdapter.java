/*
 * Pager adapter for the news pages: each position gets a new PokazNews built with the context,
 * that position and ilosc, and ilosc is also the page count.
 */
package com.developer.kasper.nuras;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyAdapter extends FragmentPagerAdapter {
    Context ctx;
    int ilosc;

    public MyAdapter(FragmentManager fm, Context context, int ile) {
        super(fm);
        ctx=context;
        ilosc=ile;
    }

    @Override
    public Fragment getItem(int position) {
        return new PokazNews(ctx,position,ilosc);
    }

    @Override
    public int getCount() {
        return ilosc;
    }



}
