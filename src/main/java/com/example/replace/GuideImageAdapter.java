/*
 * Gives the guide pager one GuideImageFragment per asset image URI, four in total, in list order.
 */
package com.example.replace;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideImageAdapter extends FragmentStatePagerAdapter {
    private List<String> mImageList;// assets://......

    /**
     * False here, so getItemPosition reports POSITION_UNCHANGED and existing pages are kept
     * instead of rebuilt when the data set changes.
     */
    private boolean canRefresh = false;

    public GuideImageAdapter(final FragmentManager fm) {
        super(fm);
        mImageList = new ArrayList<String>();
        mImageList.add("assets://guide1.jpg");
        mImageList.add("assets://guide2.jpg");
        mImageList.add("assets://guide3.jpg");
        mImageList.add("assets://guide4.jpg");

    }

    @Override
    public Fragment getItem(final int position) {
        return GuideImageFragment.newInstance(mImageList.get(position));
    }

    @Override
    public int getCount() {
        return mImageList == null ? 0 : mImageList.size();
    }

    @Override
    public int getItemPosition(final Object object) {
        return canRefresh ? POSITION_NONE : POSITION_UNCHANGED;
    }
}
