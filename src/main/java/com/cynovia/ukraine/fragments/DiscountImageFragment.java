/*
 * Shows one image, centred, in a full-size layout sized with ViewPager layout params. The image is
 * loaded asynchronously by Universal Image Loader from a relative path kept in the fragment
 * arguments.
 */
package com.cynovia.ukraine.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynovia.ukraine.R;

public class DiscountImageFragment extends Fragment {
    private String url;
    /**
     * Shows a fallback drawable on failure, clears the view before each load, and caches the image
     * in memory and on disk.
     */
    DisplayImageOptions options;
    {
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.list_of_fuel)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
    /**
     * The no-argument constructor lets the framework re-create the fragment. The url is kept in
     * the arguments, so a re-created instance reads it back in onCreate.
     */
    public DiscountImageFragment(){}

    /**
     * Puts the url into the arguments instead of a field, so onCreate can read it back after the
     * framework re-creates the fragment.
     */
    public DiscountImageFragment(String url){
        Bundle params = new Bundle();
        params.putString("url", url);
        setArguments(params);
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = null;
        if(url != null){
            ImageView imageView = new ImageView(getActivity());
            // Drops the first character of the path before adding it to the host, so "/img/a.png"
            // becomes host + "img/a.png".
            final String loadUrl = "https://api.stations.example/" + url.substring(1);
            ImageLoader.getInstance().displayImage(loadUrl, imageView, options);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout parent = new LinearLayout(getActivity());
            parent.setLayoutParams(new ViewPager.LayoutParams());
            parent.setGravity(Gravity.CENTER);
            parent.addView(imageView);
            rootView = parent;
        }
        // Returns null when no url was given, so the fragment shows no view.
        return rootView;
    }
}
