/*
 * Builds the circle tab: a header strip of six titles over a ViewPager of circle lists, with
 * header clicks and page swipes kept in step. For a logged-in user, the worker fetches a
 * new-message count and broadcasts it. This fragment also registers for that broadcast and shows
 * or hides the header notice from it. Tapping the notice opens the message page and broadcasts
 * zero, which hides the notice again.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CirclePagerAdapter;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.request.GameStatsRequest;
import com.zaltatro.game.widgets.HorizontalHeaderLinear;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 游戏中心的第二个tab：圈子。顶部是各圈子列表的标签，下面每页一个圈子列表(CircleListRequest 的 classid 1~6)。
 * 登录用户的新消息数(GameStatsRequest)以广播 action_circle_message_num 发出：顶部显示消息提示，标题栏显示角标。
 */
public class CircleFragment extends BaseWorkerFragment {

    /**
     * Used for sending here and, through collectActions, for receiving. The extra key
     * "NEW_CIRCLE_MESSAGE_NUM" must match in sendMessageNum and onReceiveBroadcast.
     */
    private static final String ACTION_MESSAGE_NUM = "com.zaltatro.game.action_circle_message_num";

    /** 圈子列表的标题与 classid */
    private static final String[] ZONE_TITLES = { "广场", "最新", "新圈子", "好友", "点赞", "元宝" };
    /**
     * Paired by index with ZONE_TITLES. The page loop runs over this array's length, so
     * ZONE_TITLES must have at least as many entries.
     */
    private static final int[] ZONE_IDS = { 1, 2, 3, 4, 5, 6 };

    private HorizontalHeaderLinear headerView;
    private ViewPager viewPager;

    public static CircleFragment newInstance() {
        return new CircleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_fragment_circle, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = (HorizontalHeaderLinear) view.findViewById(R.id.game_header_circle);
        viewPager = (ViewPager) view.findViewById(R.id.game_vp_circle);

        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Hashtable<String, Integer>> zones = new ArrayList<Hashtable<String, Integer>>();
        // Each page is described by a table of show type and class id that CirclePagerAdapter
        // reads. Every page uses TYPE_COMMON, and page i gets ZONE_IDS[i], so page 0 shows class 1
        // and page 5 shows class 6.
        for (int i = 0; i < ZONE_IDS.length; i++) {
            titles.add(ZONE_TITLES[i]);
            Hashtable<String, Integer> zone = new Hashtable<String, Integer>();
            zone.put(CirclePagerAdapter.KEY_SHOW_TYPE, CirclePagerAdapter.TYPE_COMMON);
            zone.put(CirclePagerAdapter.KEY_CIRCLES_ID, ZONE_IDS[i]);
            zones.add(zone);
        }

        viewPager.setAdapter(new CirclePagerAdapter(getChildFragmentManager(), zones));
        headerView.addHeaderTitles(titles);
        headerView.setOnItemClickListener(new HorizontalHeaderLinear.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A click on the current page does nothing. Smooth scrolling is off, so a distant
                // tab jumps directly instead of sliding past the pages in between.
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position, false);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This is the single place the highlight follows the pager. A header click reaches
                // it too, because setCurrentItem on a new page fires onPageSelected.
                headerView.selectHeader(position);
            }
        });
        headerView.setOnNoticeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentLauncher.startFragment(GameMessageFragment.class, null);
                // Broadcasting zero reaches onReceiveBroadcast, which hides the notice once the
                // user has gone to read the messages.
                sendMessageNum(0);
            }
        });
        // Only a non-zero user id triggers the worker fetch. Otherwise this fragment never shows a
        // count.
        if (Environment.getUserId() != 0) {
            postEmptyWorkerMessage(0); // 取新消息数
        }
        // Posted so the initial highlight is applied after the header is laid out. The getActivity
        // check drops the call if the fragment was detached before the runnable ran.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    headerView.selectHeader(viewPager.getCurrentItem());
                }
            }
        });
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        // Runs for any worker message, since msg is not inspected. A failed or throwing request is
        // only logged and leaves the notice unchanged. Nothing is broadcast when the stats report
        // disabled.
        try {
            GameStatsRequest.GameStatsResponse stats = new GameStatsRequest().fetchGameStats();
            if (stats.getEnabled()) {
                sendMessageNum(stats.getTotal());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMessageNum(int num) {
        Intent intent = new Intent(ACTION_MESSAGE_NUM);
        intent.putExtra("NEW_CIRCLE_MESSAGE_NUM", num);
        BroadcastHelper.sendBroadcast(intent);
    }

    @Override
    protected void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        actions.add(ACTION_MESSAGE_NUM);
    }

    /** 有新消息时显示提示，消息已看(数为0)时隐藏 */
    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        // A missing extra reads as 0 and hides the notice, the same as an explicit zero.
        int num = intent.getIntExtra("NEW_CIRCLE_MESSAGE_NUM", 0);
        if (num > 0) {
            headerView.showNotice(num);
        } else {
            headerView.hideNotice();
        }
    }
}
