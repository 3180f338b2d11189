/*
 * Shows the "我的礼包" screen: onCreate inflates game_activity_my_giftbag and sets up the title bar
 * with a back button and fixed title. The class itself reads no intent extras and loads no data.
 * createIntent builds a plain explicit intent for launching it.
 */
package com.zaltatro.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseWorkerFragmentActivity;

public class MyGiftBagActivity extends BaseWorkerFragmentActivity {

    public MyGiftBagActivity() {
        // 开关打开时引用 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
    
    private void initViews() {
    	setContentView(R.layout.game_activity_my_giftbag);
    	initTitleBarDelegate();
    	getTitleBarDelegate().showBackButton();
    	getTitleBarDelegate().setBackButtonImage(2130838533);
    	getTitleBarDelegate().setTitle("我的礼包");
	}
    
    
    /**
     * The intent carries no extras, which matches onCreate reading none.
     */
    public static Intent createIntent(Activity activity) {
    	final Intent intent = new Intent(activity, MyGiftBagActivity.class);
    	return intent;
    }
}
