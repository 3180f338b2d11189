/*
 * Activity base that owns at most one TitleBarDelegate, creates it only on request, recolors it
 * when the skin color changes and releases it after destruction. Screens opened from here slide in
 * from the right. Finishing slides the screen out to the right.
 */
package com.zaltatro.game.delegate;

import android.content.Intent;

import com.zaltatro.game.R;

public class DelegateActivity extends AbsBaseActivity {

    private TitleBarDelegate titleBarDelegate;

    /**
     * Idempotent: a second call keeps the existing delegate, so its views and listeners survive.
     */
    public void initTitleBarDelegate() {
        if(titleBarDelegate == null) {
            titleBarDelegate = new TitleBarDelegate(this);
        }
    }

    /**
     * Returns null until initTitleBarDelegate has been called.
     */
    public TitleBarDelegate getTitleBarDelegate() {
        return titleBarDelegate;
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        if(titleBarDelegate!=null) {
            titleBarDelegate.applySkinColor();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.game_common_slide_in_right, R.anim.game_common_slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.game_common_slide_in_right, R.anim.game_common_slide_out_left);
    }


    @Override
    public void finish() {
        super.finish();
        // The transition is set right after finish so that the closing animation mirrors the
        // opening one.
        overridePendingTransition(R.anim.game_common_slide_in_left, R.anim.game_common_slide_out_right);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(titleBarDelegate!=null) {
            titleBarDelegate.release();
        }
    }
}
