/*
 * A picture carousel built from a ViewPager with a row of dots laid over its bottom edge.
 * setImages, setImageLoader and setOnBannerListener only store their values; start() builds a new
 * adapter and the dots from them. It then schedules the self-reposting turn task. restartTurning
 * lets that task run only once started, with two or more images, while the view is attached, so
 * attach and detach pause and resume it. Page changes, whether swiped or turned, recolour the dots
 * through markDot, and each page's tap reports its index.
 */
package com.ralvovo.gulou.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvovo.gulou.view.banner.listener.OnBannerListener;
import com.ralvovo.gulou.view.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture carousel: pages of images (setImages, drawn by setImageLoader's loader) with a dot per
 * page, turning every DELAY_TIME ms while on screen; a tap reports the page to the OnBannerListener.
 * Configure with the setters, then start().
 */
public class Banner extends FrameLayout {
    public static final int DELAY_TIME = 3000;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final List<String> images = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    private boolean started;

    /**
     * Moves to the next page and wraps with the modulo: with 3 images on page 2 it goes to (2+1)%3
     * = 0. It reposts itself only while more than one image is set, so a list shrunk to one ends
     * the cycle.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size(), true);
                postDelayed(this, DELAY_TIME);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indicator is added after the pager, so it is drawn on top of the pictures.
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        // Keeps the dots in step for swipes as well as for the automatic turns.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    /**
     * Truncates rather than rounds: 6 dp at density 1.5 gives 9 px, and 3 dp at 1.5 gives 4 px.
     */
    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public Banner setImages(List<String> imageUrls) {
        // The list is copied, so later changes to the caller's list do not reach the pager;
        // nothing is shown until start() builds a new adapter.
        images.clear();
        images.addAll(imageUrls);
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener l) {
        listener = l;
        return this;
    }

    /** Builds the pages and dots from the images and starts turning. */
    public Banner start() {
        pager.setAdapter(new ImagePagerAdapter());
        indicator.removeAllViews();
        // Dots are built only when there are at least two images, so a single picture shows no
        // indicator and markDot(0) then has nothing to colour.
        for (int i = 0; i < images.size() && images.size() > 1; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        markDot(0);
        started = true;
        restartTurning();
        return this;
    }

    private void markDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(d);
        }
    }

    private void restartTurning() {
        // Removing first keeps start() and onAttachedToWindow from queuing a second copy of the
        // task, which would turn pages twice as often.
        removeCallbacks(turn);
        if (started && images.size() > 1 && isAttachedToWindow()) postDelayed(turn, DELAY_TIME);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the turning while off screen; onAttachedToWindow schedules it again.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured per page, so the listener gets the index into the image
                    // list.
                    if (listener != null) listener.OnBannerClick(position);
                }
            });
            container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Without a loader the page stays blank but still reports taps.
            if (imageLoader != null) imageLoader.displayImage(getContext(), images.get(position), iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
