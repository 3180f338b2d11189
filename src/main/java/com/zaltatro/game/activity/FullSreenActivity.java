/*
 * Shows one image full screen, taken from a drawable resource id, a network URL or a file path in
 * the intent, and closes when the image is tapped. onCreate picks a load mode and posts worker
 * message 0. loadImage handles that message: it decodes or requests the bitmap and answers with UI
 * message 1 (bitmap) or 2 (error). On a network failure it may change currentUrl or loadMode and
 * post message 0 again, so each pass reads the current state; tapping the error view posts message
 * 0 as well.
 */
package com.zaltatro.game.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.constant.Constants;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.MessageUtils;
import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.ImageFetcher;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseWorkerFragmentActivity;

public class FullSreenActivity extends BaseWorkerFragmentActivity {
    private View loadingView;
    private TextView progressText;
    private ImageView imageView;
    private ImageFetcher imageLoader;
    private String imageUrl;
    private String imagePath;

    /**
     * Any positive id selects MODE_RES; the default of -1 means no resource was given.
     */
    private int resId; // 本地资源文件ID

    /**
     * Chosen in onCreate in the order resource, URL, path; onErrorResponse can later switch it
     * from MODE_NET to MODE_DISK.
     */
    private int loadMode; // 加载模式
    private static final int MODE_NET = 0;
    private static final int MODE_DISK = 1;
    private static final int MODE_RES = 2;

    private String thumbUrl;
    /**
     * URL that the next network request uses: it starts as thumbUrl and becomes imageUrl after the
     * first failed request.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imagePath = getIntent().getStringExtra("path");
        imageUrl = getIntent().getStringExtra("url");
        resId = getIntent().getIntExtra("res_id", -1);
        if (resId > 0) {
            loadMode = MODE_RES;
        } else if (!TextUtils.isEmpty(imageUrl)) {
            loadMode = MODE_NET;
            // The first request uses imageUrl with its first "165" replaced by "400"; when
            // imageUrl contains no "165", thumbUrl equals imageUrl and no second network attempt
            // is made.
            thumbUrl = imageUrl.replaceFirst("165", "400");
            currentUrl = thumbUrl;
        } else {
            loadMode = MODE_DISK;
        }

        // finish() only schedules the close, so the layout and loader below are still set up and
        // the first load is still posted.
        if (resId <= 0 && TextUtils.isEmpty(imageUrl)) {
            finish();
        }

        setContentView(R.layout.game_activity_fullscreen_pic);
        initViews();
        // Created after initViews; loadImage uses it only in MODE_NET, and onDestroy cancels and
        // releases it.
        imageLoader = new ImageFetcher(this, Constants.IMAGE_CACHE_DIR);

        // The spinner stays visible until showBitmap hides the whole loading view or showLoadError
        // hides only the spinner.
        findViewById(R.id.game_loading_progress_view).setVisibility(View.VISIBLE);
        postEmptyWorkerMessage(0);
    }

    private void initViews() {
        loadingView = findViewById(R.id.game_loading_view);
        progressText = (TextView) findViewById(R.id.game_progress_info);

        imageView = (ImageView) findViewById(R.id.game_fullscreen_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.cancelAll();
            imageLoader.release();
        }
    }

    private void showBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            try {
                // Only once currentUrl has moved on to imageUrl is the image drawn unscaled at the
                // centre; the first request keeps the existing scale type.
                if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(imageUrl)) {
                    if (currentUrl.equals(imageUrl)) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                }
                imageView.setImageBitmap(bmp);
                loadingView.setVisibility(View.GONE);
            } catch (OutOfMemoryError e) {
                finish(); // 内存不足，退出
            }
        }
    }

    private void showLoadError() {
        findViewById(R.id.game_loading_progress_view).setVisibility(View.GONE);
        progressText.setText("加载失败，点击进行重试");

        // The retry listener removes itself before posting, so a second tap during the reload does
        // not post another load.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.game_loading_progress_view).setVisibility(View.VISIBLE);
                progressText.setText(R.string.game_loading);
                loadingView.setOnClickListener(null);
                postEmptyWorkerMessage(0);
            }
        });
    }

    private void loadImage() {
        // Resource and file modes decode the bitmap here, passing the screen's pixel size as the
        // bound for the decode.
        if (loadMode == MODE_RES) {
            int maxWidth = getResources().getDisplayMetrics().widthPixels;
            int maxHeight = getResources().getDisplayMetrics().heightPixels;
            Bitmap bmp = BitmapUtils.decodeSampledResource(getResources(), resId, maxWidth, maxHeight);
            if (bmp != null && !bmp.isRecycled()) {
                Message msg = obtainMessage();
                msg.what = 1;
                msg.obj = bmp;
                sendMessage(msg);
            } else {
                sendEmptyMessage(2);
            }
        } else if (loadMode == MODE_DISK) {
            int maxWidth = getResources().getDisplayMetrics().widthPixels;
            int maxHeight = getResources().getDisplayMetrics().heightPixels;
            Bitmap bmp = BitmapUtils.decodeSampledFile(imagePath, maxWidth, maxHeight);
            if (bmp != null && !bmp.isRecycled()) {
                Message msg = obtainMessage();
                msg.what = 1;
                msg.obj = bmp;
                sendMessage(msg);
            } else {
                sendEmptyMessage(2);
            }
        } else if (loadMode == MODE_NET) {
            // A callback with no bitmap, such as an immediate one before the download finishes, is
            // ignored; only a usable bitmap posts message 1.
            imageLoader.get(currentUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null && response.getBitmap() != null) {
                        if (!response.getBitmap().isRecycled()) {
                            Message msg = obtainMessage();
                            msg.what = 1;
                            msg.obj = response.getBitmap();
                            sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // After the first failure currentUrl switches to the full URL. When thumbUrl
                    // equals imageUrl, this branch is skipped.
                    if (currentUrl.equals(thumbUrl) && !thumbUrl.equals(imageUrl)) { // 中等图片获取失败，获取原图
                        currentUrl = imageUrl;
                        MessageUtils.showToast(getActivity(), "获取失败");
                        postEmptyWorkerMessage(0);
                    } else { // 网络加载失败，如果disk有图片，直接加载
                        // Falls back to the file at imagePath when it exists; switching loadMode
                        // makes the reposted message 0 decode from disk instead.
                        if (!TextUtils.isEmpty(imagePath) && FileUtils.isFileExist(imagePath)) {
                            loadMode = MODE_DISK;
                            postEmptyWorkerMessage(0);
                        } else {
                            MessageUtils.showToast(getActivity(), "获取失败");
                            sendEmptyMessage(2);
                        }
                    }
                }
            });
        } else {
            sendEmptyMessage(2);
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
        // Message 1 carries the decoded Bitmap in obj; message 2 carries nothing.
        case 1:
            showBitmap((Bitmap) msg.obj);
            break;

        case 2:
            showLoadError();
            break;

        default:
            break;
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
        // Message 0 is the only worker task; onCreate, the retry tap and the network fallbacks
        // post it.
        case 0:
            loadImage();
            break;

        default:
            break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(), so every close path, including the tap and the
        // out-of-memory case, uses this exit animation.
        overridePendingTransition(R.anim.game_slide_left_in, R.anim.game_slide_up_out);
    }
}
