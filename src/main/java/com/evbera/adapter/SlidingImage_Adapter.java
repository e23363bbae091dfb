/*
 * Shows a ViewPager one full-page image for each drawable in IMAGES. Each page is built when the
 * pager asks for it and removed when the pager drops it. The ImageView is both the page's key and
 * its view.
 */
package com.evbera.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbera.R;

/**
 * Tutorial pages shown while the assets download, one image per page.
 */
public class SlidingImage_Adapter extends PagerAdapter {

    /**
     * The order of this array is the page order, and getCount follows its length, so adding a
     * drawable adds a page.
     */
    private static final int[] IMAGES = {R.drawable.ic_help, R.drawable.ic_default};
    private Context context;

    public SlidingImage_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The pager only asks for positions 0 to getCount() - 1, so the index stays within the
        // array.
        imageView.setImageResource(IMAGES[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check matches only because instantiateItem returns the very view it added.
        return view == object;
    }
}
