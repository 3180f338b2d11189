/*
 * Shows a head-to-head ranking screen between the current user and one target user.
 * startPersonalPK puts the target id in the arguments. loadData fetches the comparison and a
 * ranking list, and that list fills the rows below a header inflated in onListViewReady. Header
 * updates travel through messages: loadData posts both users' rankings to handleUiMessage, which
 * fills the two header views, picks the win, tie or fail images and then asks the worker side for
 * a background. handleWorkerMessage builds a rounded skin drawable and sends it back to
 * handleUiMessage, which puts it on the header background view.
 */
package com.zaltatro.game.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.RankingAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseTitleListFragment;
import com.zaltatro.game.entity.UserRankingInfo;
import com.zaltatro.game.request.PersonalPKRequest;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.widgets.LoadingView;
import com.zaltatro.game.widgets.PrivateUserHeader;

import java.util.ArrayList;

public class PersonalPKFragment extends BaseTitleListFragment<UserRankingInfo> {
	/**
	 * These header views and the two image views below are looked up in onListViewReady and stay
	 * null until then; handleUiMessage and setBackground read them.
	 */
	private PrivateUserHeader myHeader;
	private PrivateUserHeader hisHeader;
	private ImageView backgroundIV;
	private ImageView vsIV;

	private int hisKugouId;//PK对象的酷狗ID

	public PersonalPKFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected void initContentViews() {
		setTitle("PK一下");
	}

	@Override
	protected void handleArguments(Bundle arguments) {
		super.handleArguments(arguments);
		if (arguments != null) {
			// Bundle.getInt returns 0 when the key is absent, so a fragment started without the
			// key requests data for id 0.
			hisKugouId = arguments.getInt(KEY_HIS_KUGOU_ID);
		}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	protected BaseListAdapter<UserRankingInfo> createAdapter() {
		// 79 is the same value this screen sends as its page view in logFragmentResume.
		return new RankingAdapter(getActivity(), listView, 79);
	}

	@Override
	protected ArrayList<UserRankingInfo> loadData() {
		// 根据获得的酷狗ID与服务器交互
		PersonalPKRequest personalPKRequest = new PersonalPKRequest();
		// The header data is not applied here. It is posted to handleUiMessage, which is where the
		// header views are touched.
		PersonalPKRequest.PersonalPKResponse response = personalPKRequest.fetchPKData(hisKugouId);
		// A null or disabled response falls through to the null return; when only one of the two
		// header rankings is missing, the header message is skipped but the ranking list is still
		// returned.
		if (response != null && response.getEnabled()) {
			if (response.getMyRanking() != null && response.getTargetRanking() != null) {
				Message m = obtainMessage();
				m.what = MSG_LOADING_ROUND;
				Bundle data = new Bundle();
				data.putParcelable("hisInfo", response.getTargetRanking());
				data.putParcelable("myInfo", response.getMyRanking());
				m.setData(data);
				sendMessage(m);
			}

			// Set only on an enabled response; a null or disabled response leaves pageSize as it
			// was.
			pageSize = 51;
			return response.getRankingList();
		}

		return null;
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
			case MSG_LOADING_ROUND: {
				Bundle data = msg.getData();
				if (data != null) {
					UserRankingInfo myInfo = data.getParcelable("myInfo");
					UserRankingInfo hisInfo = data.getParcelable("hisInfo");
					if (hisHeader != null) {
						if (hisInfo != null) {
							hisHeader.getNameTV().setText(hisInfo.getNickName());
							hisHeader.getPointsTV().setText(hisInfo.getScore() + "");
							hisHeader.getmHeaderIV().setImageUrl(hisInfo.getHeadUrl(), KGCommonApplication.getImageLoader());
						}
					}
					if (myHeader != null) {
						if (myInfo != null) {
							myHeader.getNameTV().setText(myInfo.getNickName());
							myHeader.getPointsTV().setText(myInfo.getScore() + "");
							myHeader.getmHeaderIV().setImageUrl(myInfo.getHeadUrl(), KGCommonApplication.getImageLoader());
						}
					}
					// Starts the background step: the worker handler receives MSG_LOADING_ROUND
					// and answers with MSG_ROUND_BACKGROUND, so the background is applied after
					// each header update.
					postEmptyWorkerMessage(MSG_LOADING_ROUND);
					// Starting state for the two badges; the score comparison below then sets the
					// user's badge image and visibility.
					myHeader.getPkWinIV().setVisibility(View.VISIBLE);
					hisHeader.getPkWinIV().setVisibility(View.GONE);
					// Example: scores 120 and 80 give the win image and the vs image; 100 and 100
					// hide the user's badge and put the tie image on the vs view; 80 and 120 show
					// the fail image with the vs image.
					if (myInfo.getScore() > hisInfo.getScore()) {
						myHeader.getPkWinIV().setVisibility(View.VISIBLE);
						myHeader.getPkWinIV().setImageResource(R.drawable.game_img_pk_head_win);
						vsIV.setImageResource(R.drawable.game_img_vs);
					} else if (myInfo.getScore() == hisInfo.getScore()) {
						myHeader.getPkWinIV().setVisibility(View.INVISIBLE);
						myHeader.getPkWinIV().setImageResource(R.drawable.game_img_pk_head_same);
						vsIV.setImageResource(R.drawable.game_img_pk_head_same);
					} else {
						myHeader.getPkWinIV().setVisibility(View.VISIBLE);
						myHeader.getPkWinIV().setImageResource(R.drawable.game_img_pk_head_fail);
						vsIV.setImageResource(R.drawable.game_img_vs);
					}
				}
			}
			break;
			case MSG_ROUND_BACKGROUND: {
				// msg.obj carries the Drawable built in handleWorkerMessage.
				Drawable srcBackgound = (Drawable) msg.obj;
				setBackground(srcBackgound);
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onListViewReady(final ListView listView) {
		super.onListViewReady(listView);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View headerView = inflater.inflate(R.layout.game_view_pk_header, null);
		this.listView.setOnScrollListener(new OnScrollListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			                     int totalItemCount) {
			}
		});
		// Keeping these references lets handleUiMessage fill the header later; a message handled
		// before this point finds them null.
		myHeader = ((PrivateUserHeader) headerView.findViewById(R.id.game_header_my));
		hisHeader = ((PrivateUserHeader) headerView.findViewById(R.id.game_header_his));
		backgroundIV = ((ImageView) headerView.findViewById(R.id.game_iv_background));
		vsIV = (ImageView) headerView.findViewById(R.id.game_iv_vs);
		headerView.findViewById(R.id.game_tv_task).setOnClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View v) {
				FragmentLauncher.startFragment(ScoreTaskFragment.class, new Bundle());
				// Sends a click statistic under 79, the value also used for this screen's page
				// view.
				GcStatisManager.sendStatistics(79, 0, 77, "0", "0", "0", "0", 0);
			}
		});
		listView.addHeaderView(headerView);
	}

	@Override
	protected View createFooterView() {
		// No footer view is built here; updateFooterState acts only when footerView is non-null.
		return null;
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
			// Reached from postEmptyWorkerMessage in handleUiMessage, once for each header update.
			case MSG_LOADING_ROUND:
				// 设置背景
				Drawable srcBackgound = SkinDrawables.getRoundedSkinBitmapDrawable();
				// 回到主线程的Handler线程中，设置Drawable到backgroundIV
				Message replyMsg = obtainMessage();
				replyMsg.what = MSG_ROUND_BACKGROUND;
				replyMsg.obj = srcBackgound;
				sendMessage(replyMsg);
				break;
			default:
				break;
		}
	}

	private void setBackground(Drawable srcBackgound) {
		// Null until onListViewReady has run; a background that arrives earlier is dropped.
		if (backgroundIV != null) {
			backgroundIV.setImageDrawable(srcBackgound);
		}
	}

	@Override
	protected void updateFooterState(int state) {
		if (footerView != null) {
			TextView tv = (TextView) footerView.findViewById(R.id.game_tv_loading_tips);
			LoadingView v = (LoadingView) footerView.findViewById(R.id.game_custom_loading_view);
			if (tv != null && v != null) {
				// States 1, 2 and 3 map to loading, load more and the top-50 note; any other value
				// leaves the text and the loading view as they are.
				if (state == 1) {
					tv.setText("正在加载...");
					v.setVisibility(View.VISIBLE);
				} else if (state == 2) {
					tv.setText("加载更多");
					v.setVisibility(View.GONE);
				} else if (state == 3) {
					tv.setText("榜单只显示前50名");
					v.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();

		GcStatisManager.sendPVstatics(79);
	}

	private static final String KEY_HIS_KUGOU_ID = "key_his_kugou_id";

	/**
	 * MSG_LOADING_ROUND goes to both the UI and the worker handler; each side's switch decides
	 * what it means there.
	 */
	private static final int MSG_LOADING_ROUND = 0x1110;
	private static final int MSG_ROUND_BACKGROUND = 0x1111;

	/**
	 * Starts this fragment with the target id under KEY_HIS_KUGOU_ID, which handleArguments reads
	 * back.
	 */
	public static void startPersonalPK(int hisKugouId) {
		Bundle data = new Bundle();
		data.putInt(KEY_HIS_KUGOU_ID, hisKugouId);
		FragmentLauncher.startFragment(PersonalPKFragment.class, data);
	}
}
