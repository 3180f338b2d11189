/*
 * Recharge history list built on BaseListFragment. It supplies the layout, a text-only footer and
 * the adapter, fetches the entries in loadData, and drops placeholder entries in filterData. When
 * MSG_SCORE_NO_RECORD arrives, it shows an empty-state view with its own message.
 */
package com.zaltatro.game.fragment;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.R;
import com.zaltatro.game.adapter.RechargeHistoryAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.request.RechargeListRequest;
import com.zaltatro.game.entity.DetailInfo;

import java.util.ArrayList;

public class HistoryRechargeFragment extends BaseListFragment<DetailInfo> {

	private static final int MSG_SCORE_NO_RECORD = 4100;

	public static HistoryRechargeFragment newInstance() {
		return new HistoryRechargeFragment();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.game_common_listview;
	}

	@Override
	protected View createFooterView() {
		View view = LayoutInflater.from(context).inflate(R.layout.game_view_footer_loading, null);
		view.findViewById(R.id.game_custom_loading_view).setVisibility(View.GONE);
		return view;
	}

	@Override
	protected BaseListAdapter<DetailInfo> createAdapter() {
		return new RechargeHistoryAdapter(getActivity(), listView);
	}

	@Override
	protected ArrayList<DetailInfo> loadData() {
		RechargeListRequest requestApi = new RechargeListRequest();
		RechargeListRequest.RechargeListResult result = requestApi.fetchRechargeList();
		ArrayList<DetailInfo> records = null;
		// A null or disabled result returns null.
		if (result != null && result.getEnabled()) {
			records = result.getEntries();
			if (records != null && records.size() > 0) {
				loadFinished = true;
			}
		}
		return records;
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_SCORE_NO_RECORD:
			// A new empty-state view is inflated each time this message arrives.
			View view = LayoutInflater.from(context).inflate(R.layout.game_view_loading_nodata, null);
			TextView tipText = (TextView) view.findViewById(R.id.game_tv_loading_wrong);
			tipText.setText("暂无充值记录");
			tipsLayout.setCustomView(view);
			tipsLayout.showState(3);
			break;

		default:
			break;
		}
	}

	@Override
	protected ArrayList<DetailInfo> filterData(ArrayList<DetailInfo> list) {
		ArrayList<DetailInfo> records = new ArrayList<DetailInfo>();

		// Null titles and contents are replaced with "0" on the caller's objects. An entry is
		// dropped only when both equal "0", with only the content trimmed. For example, a null
		// title with content " 0" is dropped, while title "0" with content "5" is kept.
		for (DetailInfo detailInfo : list) {
			if (detailInfo.getContent() == null) {
				detailInfo.setContent("0");
			}
			if (detailInfo.getTitle() == null) {
				detailInfo.setTitle("0");
			}

			if (detailInfo.getTitle().equals("0") && detailInfo.getContent().trim().equals("0")) {
				continue;
			} else {
				records.add(detailInfo);
			}
		}
		return records;
	}
}
