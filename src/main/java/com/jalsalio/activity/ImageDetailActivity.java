/*
 * Shows a full-screen, swipeable pager of images whose URLs arrive as a string-list intent extra,
 * opening at the index given in a second extra. The inner adapter builds one ImageDetailFragment
 * per URL on demand. The page-change callback keeps a "current/total" label in step with the page
 * on screen.
 */
package com.jalsalio.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.ImageDetailFragment;

import java.util.ArrayList;

/**
 * ImageDetailActivity that shows the image in a pager to be able to scroll through all the images
 */
public class ImageDetailActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener {

    private ArrayList<String> imageUrls;
    private ImagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.act_image_detail_pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(false);

        // This list must be present, because its size fixes the adapter's page count and the
        // label's total.
        imageUrls = getIntent().getStringArrayListExtra("image_detail_array");

        // The count is captured once here, so later changes to imageUrls do not change the number
        // of pages.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls.size());
        viewPager = (ViewPager) findViewById(R.id.image_pager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // Keeps two pages on each side of the current one alive, so nearby images are already
        // built before a swipe reaches them.
        viewPager.setOffscreenPageLimit(2);
        titleView = (TextView) findViewById(R.id.image_detail_title);

        // Fullscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getSupportActionBar().hide();

        final int index = getIntent().getIntExtra("current_image_detail_index", 0);
        // The label is 1-based: index 2 in a list of 5 URLs shows "3/5". It is set directly so it
        // is right even when no selection callback follows, as when the index is 0.
        titleView.setText((index + 1) + "/" + imageUrls.size());

        viewPager.setCurrentItem(index);
    }

    /**
     * The state-saving adapter may destroy off-screen fragments and keep only their saved state;
     * its page count is fixed at construction.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final int count;

        public ImagePagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new fragment for the URL at this position, which ranges from 0
            // to count - 1.
            return ImageDetailFragment.newInstance(imageUrls.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // No action
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // No action
    }

    @Override
    public void onPageSelected(int position) {
        titleView.setText((position+1) + "/" + imageUrls.size());
    }
}
