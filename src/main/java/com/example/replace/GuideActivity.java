/*
 * Runs the introductory slideshow: a ViewPager shows GuideImageAdapter's pages, and onPageSelected
 * switches between a skip button and an enter button. Both buttons share onClick, which opens
 * ScanActivity, finishes this screen and clears ImageLoader's memory cache. The hide_go_home extra
 * keeps the enter button hidden even on the last page.
 */
package com.example.replace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GuideActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private GuideImageAdapter guideImageAdapter;
    private ViewPager guideViewPager;
    private TextView guideInto;
    private TextView jump;
    private boolean hideToHome;
    /**
     * Key of the Intent extra; when the extra is absent, getBooleanExtra returns false, so the
     * enter button can appear.
     */
    public static final String PARAM_HIDE_GO_HOME = "hide_go_home";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        guideViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        guideInto = (TextView) findViewById(R.id.guide_into);
        guideInto.setOnClickListener(this);
        guideImageAdapter = new GuideImageAdapter(getSupportFragmentManager());
        guideViewPager.setAdapter(guideImageAdapter);
        guideViewPager.setOnPageChangeListener(this);
        // 是否在最后一页隐藏进入按钮
        Intent it = getIntent();
        if(it != null){
        	hideToHome = it.getBooleanExtra(PARAM_HIDE_GO_HOME, false);
        }
        // 跳过按钮
        jump = (TextView) findViewById(R.id.guide_jump);
        jump.setOnClickListener(this);
    }

    /**
     * v is not checked, so the enter button and the skip button both take this path.
     */
    @Override
    public void onClick(View v) {
    	Intent mainIntent;
        // 跳入扫描页面
        mainIntent = new Intent(GuideActivity.this, ScanActivity.class);
        startActivity(mainIntent);
        overridePendingTransition(R.anim.gone, R.anim.show);
        finish();
        // Drops cached images from memory once the guide is left; onDestroy does the same.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example with four pages: position 3 gives 3 + 1 == 4, so enter is shown and skip hidden
        // unless hideToHome is set. Until a page is selected, the buttons keep the visibility set
        // in the layout.
        if (guideImageAdapter.getCount() == position + 1 && !hideToHome) {
            guideInto.setVisibility(View.VISIBLE);
            jump.setVisibility(View.GONE);
        } else {
            guideInto.setVisibility(View.GONE);
            jump.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    protected void onDestroy() {
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        StatService.onPause(this);
    }
}
