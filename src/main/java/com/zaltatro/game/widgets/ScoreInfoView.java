/*
 * Shows the user's score line with an earn button, and keeps it in step with login and sign-in
 * events. The two-argument constructor inflates the header layout, wires the click handlers,
 * registers a broadcast receiver for the login-success and score-changed actions, and adds the
 * view as a SignInManager listener. release() undoes both registrations and has to be called when
 * the view is discarded. A login broadcast resets the text and asks SignInManager to refresh
 * sign-in. Sign-in state callbacks then either retry that refresh or broadcast a score change,
 * which comes back through the same receiver and updates the text.
 */
package com.zaltatro.game.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.entity.SignInfo;
import com.zaltatro.game.fragment.ScoreTaskFragment;
import com.zaltatro.game.statictics.GcStatisManager;

/**
 * 乐币信息视图
 *
 */
public class ScoreInfoView extends LinearLayout implements SignInManager.SignInListener{
    
    private int taskId;
    private String taskName;
    private int retryCount;//刷新签到失败时可刷新的次数
    private TextView scoreText;
    private Button earnButton;
    private ScoreChangeReceiver scoreReceiver;
    
    /**
     * Delegates to the two-argument constructor with null attributes, so all setup lives there.
     */
    public ScoreInfoView(Context context) {
		this(context,null);
		// 热修复所需的类引用
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

    public ScoreInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        // Attaches the header layout as children, so the findViewById calls in initViews only work
        // after this step.
        inflate(context, R.layout.game_view_score_info_header, this);
        initViews();
        scoreReceiver = new ScoreChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.game.action_score_num_changed");
        // From here until release() runs, both the broadcast helper and SignInManager hold a
        // reference to this view.
        BroadcastHelper.registerReceiver(scoreReceiver, filter);
        SignInManager.addListener(this);
    }
    
    /**
     * The id and name stay 0 and null until this is called, and they are passed as they are to the
     * login redirect and to statistics.
     */
    public void setTaskInfo(int taskId,String taskName){
    	this.taskId = taskId;
    	this.taskName = taskName;
    }
    
    /**
	 * 显示底部分割线
	 */
	public void showDivider(){
		findViewById(R.id.game_v_divider).setVisibility(View.VISIBLE);
	}

    private void initViews() {
        scoreText = (TextView) findViewById(R.id.game_tv_score);
        earnButton = (Button) findViewById(R.id.game_btn_earn_score);
        if(isLoggedIn()){
        	updateScoreText();
        }else{
        	scoreText.setText(SkinDrawables.concatSpans(new Spanned[]{}));
        }
        scoreText.setOnClickListener(new OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}
			
			@Override
			public void onClick(View v) {
				// Tapping the score does something only for logged-out users, who are sent to
				// login with the task id and name.
				if(!isLoggedIn()){
					LoginRedirect.startLoginWithStatDefault(getContext(), taskId, taskName);
				}
			}
		});
        earnButton.setOnClickListener(new OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}
			
			@Override
			public void onClick(View v) {
				// Records a statistic with the task id and event value 71, then opens
				// ScoreTaskFragment with no arguments.
				GcStatisManager.sendStatistics(taskId, 71);
				FragmentLauncher.startFragment(ScoreTaskFragment.class, null);
			}
		});
    }
    
    private boolean isLoggedIn() {
        // A user id of 0 from Environment counts as logged out, and any other value as logged in.
        return Environment.getUserId() != 0;
    }
    
    private void updateScoreText() {
        // scoreText is assigned in initViews, which runs in the constructor before the receiver
        // and listener are registered.
        if (scoreText != null) {
			scoreText.setText(SkinDrawables.concatSpans(new Spanned[] {}));
        }
    }
    
    private void resetScoreText() {
        if (scoreText != null) {
			scoreText.setText(SkinDrawables.concatSpans(new Spanned[] {}));
        }
    }
    
    class ScoreChangeReceiver extends BroadcastReceiver {

        ScoreChangeReceiver() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A login success triggers a sign-in refresh, and its outcome comes back through
            // onStateChanged.
            if(action.equals("com.zaltatro.android.user_login_success")){
                resetScoreText();
                SignInManager.refreshSignIn();
            }else if(action.equals("com.zaltatro.game.action_score_num_changed")){
                updateScoreText();
            }
        }
    }
    
    private void unregisterScoreReceiver() {
        if (scoreReceiver != null) {
        	BroadcastHelper.unregisterReceiver(scoreReceiver);
            // Clearing the field makes a second release() call skip the unregister.
            scoreReceiver = null;
        }
    }
    
    public void release(){
        unregisterScoreReceiver();
        SignInManager.removeListener(this);
    }

    @Override
    public void onSignInStateChanged(int state, SignInfo signInfo) {
        
    }

    @Override
    public void onStateChanged(int state) {
        // For state 1, retryCount is compared before it is incremented, so the calls that see 0, 1
        // and 2 refresh; from the fourth state-1 call on, nothing happens. State 2 sends the
        // score-changed broadcast, which this view's own receiver turns into updateScoreText.
        switch(state){
            case 1:
                if(retryCount++<3){
                    SignInManager.refreshSignIn();
                }
                break;
            case 2:
                if(getContext()!=null){
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_score_num_changed"));
                }
                break;
        }
    }
    
}
