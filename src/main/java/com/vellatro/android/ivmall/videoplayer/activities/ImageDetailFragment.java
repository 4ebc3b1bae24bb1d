package com.vellatro.android.ivmall.videoplayer.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of ImageDetailActivity: the picture at an index of the list, loaded through the
 * screen's ImageFetcher. A tap on it shows or hides the screen's controls.
 */
public class ImageDetailFragment extends Fragment {
	private static final String ARG_INDEX = "index";
	private static final String ARG_IMAGE_URL = "image_url";

	private String mRotatedImageUrl;

	public static ImageDetailFragment newInstance(int index, String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		args.putString(ARG_IMAGE_URL, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ivmvp_image_detail_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageView imageView = (ImageView) getView().findViewById(R.id.imageView);
		ImageDetailActivity activity = (ImageDetailActivity) getActivity();
		activity.getImageFetcher().loadImage(getImageUrl(), imageView);
		imageView.setOnClickListener(activity);
	}

	public int getIndex() {
		return getArguments().getInt(ARG_INDEX);
	}

	public String getImageUrl() {
		return getArguments().getString(ARG_IMAGE_URL);
	}

	/** The saved file of the picture turned by the rotate button, null until then. */
	public String getRotatedImageUrl() {
		return mRotatedImageUrl;
	}

	public void setRotatedImageUrl(String rotatedImageUrl) {
		mRotatedImageUrl = rotatedImageUrl;
	}
}
