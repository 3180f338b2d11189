/*
 * Full-screen dialog that pages through game screenshots in a ViewPager, with a row of dot
 * indicators beneath. The constructor inflates the layout, binding viewPager and pointsLayout,
 * then stores the list and start index and stretches the window. Only then does it run
 * setupContent, which needs both the views and the data to be set. Tapping a screenshot dismisses
 * the dialog. Each page change repaints the dots so that only the dot at the selected position
 * uses the selected drawable.
 */
package com.zaltatro.game.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.game.R;
import com.zaltatro.game.adapter.BigScreenShotAdapter;
import com.zaltatro.game.adapter.BigScreenShotAdapter.OnScreenshotClickListener;
import com.zaltatro.game.entity.ScreenshotInfo;

import java.util.ArrayList;

/**
 * 展开游戏截图Dialog
 * 
 */
public class BigScreenShotDialog extends Dialog implements OnPageChangeListener {

    /**
     * 用来显示游戏截图
     */
    private ViewPager viewPager;

    /**
     * viewpager的指示灯
     */
    private LinearLayout pointsLayout;

    /**
     * 初始的显示位置
     */
    private int currentIndex;

    /**
     * One dot per screenshot, indexed by page position, so a page number maps directly to its dot.
     */
    private ImageView[] indicators;

    /**
     * 所有截图数据
     */
    private ArrayList<ScreenshotInfo> screenshots;

    private BigScreenShotAdapter adapter;

    private float density;

    public BigScreenShotDialog(Activity context, ArrayList<ScreenshotInfo> screenshots, int currentIndex) {
        super(context, 2131427550);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContentView());

        this.screenshots = screenshots;
        this.currentIndex = currentIndex;

        setOwnerActivity(context);

        // Width and height are forced to MATCH_PARENT so the pager fills the screen whatever the
        // style provides.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);

        setupContent();
    }

    private void setupContent() {
        density = getContext().getResources().getDisplayMetrics().density;

        adapter = new BigScreenShotAdapter(getContext(), viewPager);
        adapter.setOnScreenshotClickListener(new OnScreenshotClickListener() {

            @Override
            public void onScreenshotClick(View v) {
                dismiss();
            }
        });
        adapter.addScreenshots(screenshots);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);

        // The dots are rebuilt from the list size. The dot matching currentIndex starts selected,
        // so an index outside the list leaves every dot normal.
        indicators = new ImageView[screenshots.size()];
        pointsLayout.removeAllViews();

        for (int i = 0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(getContext());
            // The 4 by 5 size is in dp, converted with density, while the 10 left margin is raw
            // pixels. At density 2.0 a dot is 8x10 px, with a 10 px left margin and 6 px top and
            // bottom margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (4 * density), (int) (5 * density));
            params.setMargins(10, 0, 0, 0);
            imageView.setLayoutParams(params);
            // This reads back the same params object just set, so the margins below change it in
            // place.
            LinearLayout.LayoutParams parmLayout = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            parmLayout.topMargin = (int) (3 * density);
            parmLayout.bottomMargin = (int) (3 * density);

            indicators[i] = imageView;
            if (i == currentIndex) {
                imageView.setBackgroundResource(R.drawable.game_img_page_indicator_selected);
            } else {
                imageView.setBackgroundResource(R.drawable.game_img_page_indicator_normal);
            }
            pointsLayout.addView(imageView);
        }

    }

    protected View createContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.game_dialog_big_screenshot, null);

        viewPager = (ViewPager) contentView.findViewById(R.id.game_viewpager);
        pointsLayout = (LinearLayout) contentView.findViewById(R.id.game_layout_points);

        // Keeps one page on each side alive, so at most three screenshot pages are held at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(this);
        return contentView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Detaching the adapter lets its pages be released. The null check makes a second dismiss
        // skip this step.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        updateIndicator(arg0);
    }

    private void updateIndicator(int i) {
        if (indicators != null) {
            for (int j = 0; j < indicators.length; j++) {
                if (j == i) {
                    indicators[j].setBackgroundResource(R.drawable.game_img_page_indicator_selected);
                } else {
                    indicators[j].setBackgroundResource(R.drawable.game_img_page_indicator_normal);
                }
            }
        }
    }

}
