/*
 * One page of the guide: a single image, given by URI, that fills the page.
 */
package com.example.replace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 引导页的一页, 通过 ImageLoader 显示 assets:// 图片.
 */
public class GuideImageFragment extends Fragment {
    private static final String IMAGE_URI = "image_uri";

    public static GuideImageFragment newInstance(String imageUri) {
        GuideImageFragment fragment = new GuideImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URI, imageUri);
        // The URI is kept in the arguments bundle, which the platform restores when it recreates
        // the fragment; a constructor parameter would be lost.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        // CENTER_CROP fills the page and trims whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The load is asynchronous, and ImageLoader's singleton must already be configured.
        ImageLoader.getInstance().displayImage(getArguments().getString(IMAGE_URI), imageView);
        return imageView;
    }
}
