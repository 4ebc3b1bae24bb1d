/*
 * Makes one ImageDetailFragment per Picture, with its position and URL. It records each fragment
 * the pager instantiates until that fragment is destroyed. getRegisteredFragment therefore returns
 * the live fragment of a page, or null for a page that is not alive.
 */
package com.vellatro.android.ivmall.videoplayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.vellatro.android.ivmall.videoplayer.activities.ImageDetailFragment;
import com.vellatro.android.ivmall.videoplayer.beans.Picture;

/**
 * One ImageDetailFragment per picture; remembers the fragments alive so the screen can reach the
 * one shown.
 */
public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

	private SparseArray<Picture> mPictures;
	private SparseArray<Fragment> mRegisteredFragments = new SparseArray<Fragment>();

	public ImageViewPagerAdapter(FragmentManager fm, SparseArray<Picture> pictures) {
		super(fm);
		mPictures = pictures;
	}

	@Override
	public int getCount() {
		return mPictures.size();
	}

	@Override
	public Fragment getItem(int position) {
		return ImageDetailFragment.newInstance(position, mPictures.get(position).getUrl());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// super.instantiateItem may give back a fragment restored from saved state instead of
		// calling getItem, so recording it here covers new and restored pages alike.
		mRegisteredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Dropped before super tears the fragment down, so lookups never return a page that is
		// being destroyed.
		mRegisteredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public Fragment getRegisteredFragment(int position) {
		return mRegisteredFragments.get(position);
	}
}
