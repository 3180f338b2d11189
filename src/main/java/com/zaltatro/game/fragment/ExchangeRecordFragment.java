/*
 * Shows the user's redeemed-goods records as a paged list under a header account view, and falls
 * back to a page of exchangeable goods classes when the server has no records. loadData fetches a
 * page; flag 1 returns the records to the base list, while flag 2 passes the class list through
 * the worker handler (102) to the UI handler (101), which swaps in the empty page and fills its
 * adapter. Broadcasts keep both adapters in step with exchange outcomes, address completion and
 * phone edits. The address screen is opened from the records adapter's action listener.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.GoodsReceiptAddressActivity;
import com.zaltatro.game.adapter.ExchangeRecordAdapter;
import com.zaltatro.game.adapter.ScoreExchangeAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseTitleListFragment;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.request.GoodsListApi;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.entity.AddressInfo;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.widgets.HomeItemTitleLayoutView;
import com.zaltatro.game.widgets.InnerListView;
import com.zaltatro.game.widgets.UserAccountView;

import java.util.ArrayList;

public class ExchangeRecordFragment extends BaseTitleListFragment<GoodsInfo> {
    /**
     * Account view inside emptyView, not inside the records list; it only becomes visible when
     * message 101 installs emptyView.
     */
    private UserAccountView accountView;
    private InnerListView exchangeListView;
    private ScoreExchangeAdapter exchangeAdapter;
    /**
     * Account view in the records list header, created in onListViewReady; released separately in
     * onDestroy.
     */
    private UserAccountView headerAccountView;
    /**
     * Records adapter built in createAdapter; the address and phone broadcasts index into it by
     * position.
     */
    ExchangeRecordAdapter receiptAdapter;
    private View customServiceView;   //客服
    private View emptyView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated with no parent because it is not attached here; handleUiMessage hands it to
        // tipsLayout only when there are no records.
        emptyView = inflater.inflate(R.layout.game_empty_page_no_exchange_record, null);
        initViews(emptyView);
    }

    private void initViews(View v) {
        accountView = (UserAccountView) v.findViewById(R.id.game_info_my_account);
        // The account is refreshed once here; the header account view is never refreshed in this
        // class.
        accountView.refreshAccount();
        accountView.hideSignLayout();
        HomeItemTitleLayoutView exchangeTitleView = (HomeItemTitleLayoutView) v.findViewById(R.id.game_hit_exchange_title);
        exchangeTitleView.setBtnMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(ScoreExchangeFragment.class, null);
            }
        });
        exchangeListView = (InnerListView) v.findViewById(R.id.game_lv_exchange_list);
        exchangeAdapter = new ScoreExchangeAdapter(getActivity(), exchangeListView);
        // The same value 62 is passed to openExchangeGoodsDetail below, so list and detail share
        // one position id.
        exchangeAdapter.setPositionId(62);
        exchangeListView.setAdapter(exchangeAdapter);
        exchangeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Skips navigation when context is null; a null item at that position is also
                // ignored.
                if (context != null) {
                    ExchangeGoodsClassInfo goodsClassInfo = (ExchangeGoodsClassInfo) exchangeAdapter.getItem(position);
                    if (goodsClassInfo != null) {
                        Navigator.openExchangeGoodsDetail(goodsClassInfo.getGoodsClassId(), 62);
                    }
                }
            }
        });
    }

    @Override
    protected void onListViewReady(ListView listView) {
        // The header sits in the records ListView, so it scrolls with the records.
        View header = inflateView(R.layout.game_header_exchange_record);
        headerAccountView = (UserAccountView) header.findViewById(R.id.game_uav_my_account);
        headerAccountView.hideSignLayout();

        listView.addHeaderView(header);
    }

    @Override
    protected View createFooterView() {
        // Returns null, so this subclass supplies no footer view.
        return null;
    }

    @Override
    public void collectActions(ArrayList<String> actions) {
        // Every action added here has its own branch in onReceiveBroadcast; the superclass's
        // actions are kept by calling super first.
        super.collectActions(actions);

        actions.add("com.zaltatro.game.action_score_num_changed");
        actions.add("com.zaltatro.game.action_score_exchange_succeed");
        actions.add("com.zaltatro.game.action_score_exchange_fail");//失败
        actions.add("com.zaltatro.game.action_goods_address_completed");
        actions.add("com.zaltatro.game.action_goods_phone_num_update");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);

        String action = intent.getAction();

        // A missing id extra defaults to 0 and is skipped, but the exchange list is still redrawn
        // either way; a found class is reset to state 0.
        if (TextUtils.equals(action, "com.zaltatro.game.action_score_exchange_fail")) {
            int exchangeid = intent.getIntExtra("key_exchange_goods_id", 0);
            if (exchangeid > 0) {
                if (exchangeAdapter != null) {
                    ExchangeGoodsClassInfo classInfo = exchangeAdapter.getItemById(exchangeid);
                    if (classInfo != null) {
                        classInfo.setState(0);
                    }
                }
            }
            if (exchangeAdapter != null) {
                exchangeAdapter.notifyDataSetChanged();
            }
        } else if (action.equals("com.zaltatro.game.action_score_num_changed")) {
            exchangeAdapter.notifyDataSetChanged();
        } else if (action.equals("com.zaltatro.game.action_score_exchange_succeed")) {
            GoodsInfo goodsInfo = (GoodsInfo) intent.getParcelableExtra("key_good_info");
            if (goodsInfo != null) {
                // With no records yet, message 1 adds the goods as the first row on the UI
                // handler; otherwise only the matching class in the exchange list gets the new
                // state and balance.
                if (adapter == null || adapter.getCount() == 0) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = goodsInfo;
                    sendMessage(msg);
                } else {
                    ExchangeGoodsClassInfo classInfo = exchangeAdapter.getItemById(goodsInfo.getGoodsClassId());
                    if (classInfo != null) {
                        classInfo.setState(goodsInfo.getState());
                        classInfo.setBalance(goodsInfo.getBalance());
                        exchangeAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (action.equals("com.zaltatro.game.action_goods_address_completed")) {
            // A missing position extra gives -1 and the broadcast is ignored; otherwise the record
            // is set to state 2 and given the returned address.
            int itemPosition = intent.getIntExtra("receipt_item_position", -1);
            if (itemPosition == -1) {
                return;
            }
            receiptAdapter.getItem(itemPosition).setState(2);
            receiptAdapter.getItem(itemPosition).setExt2((AddressInfo) intent.getParcelableExtra("ext2"));
            if (receiptAdapter != null) {
                receiptAdapter.notifyDataSetChanged();
            }
        } else if (TextUtils.equals(action, "com.zaltatro.game.action_goods_phone_num_update")) {
            // The phone is applied only when the extra is non-empty and the record already has an
            // address in ext2; otherwise nothing is redrawn.
            int position = intent.getIntExtra("key_position", -1);
            if (position >= 0) {
                GoodsInfo goodsInfo = (GoodsInfo) receiptAdapter.getItems().get(position);
                String phone = intent.getStringExtra("key_phone");

                if (!TextUtils.isEmpty(phone) && goodsInfo != null && goodsInfo.getExt2() != null) {
                    goodsInfo.getExt2().setTel(phone);
                    receiptAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected BaseListAdapter<GoodsInfo> createAdapter() {
        // Both callbacks start GoodsReceiptAddressActivity through the host activity with request
        // code 11, so the result goes to the activity's onActivityResult, not this fragment's.
        receiptAdapter = new ExchangeRecordAdapter(getActivity(), listView);
        receiptAdapter.setActionListener(new ExchangeRecordAdapter.OnExchangeActionListener() {

            @Override
            public void onSimpleAction(int position, int id) {
                getActivity().startActivityForResult(GoodsReceiptAddressActivity.createIntent(getActivity(), position, id),
                        11);
            }

            @Override
            public void onAddressAction(int position, int id, AddressInfo addressInfo) {
                // Prefills the address screen with the record's current name, phone, province and
                // address under the receip_* keys.
                Intent intent = GoodsReceiptAddressActivity.createIntent(getActivity(), position, id);
                intent.putExtra("receip_name", addressInfo.getName());
                intent.putExtra("receip_phone", addressInfo.getTel());
                intent.putExtra("receip_province", addressInfo.getAddressPrev());
                intent.putExtra("receip_address", addressInfo.getAddressInfo());
                getActivity().startActivityForResult(intent,
                        11);
            }
        });
        return receiptAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        switch (msg.what) {
            case 1:
                GoodsInfo goodsInfo = (GoodsInfo) msg.obj;
                if (goodsInfo != null && adapter != null) {
                    // Wraps the single goods in a list under code 4097, then sends 4099. Both
                    // codes reach the superclass, because handleUiMessage forwards every message to
                    // super.
                    Message msgAdd = obtainMessage();
                    ArrayList<GoodsInfo> data = new ArrayList<GoodsInfo>();
                    data.add(goodsInfo);
                    msgAdd.what = 4097;
                    msgAdd.obj = data;
                    msgAdd.sendToTarget();
                    sendEmptyMessage(4099);
                }
                break;
            case 101:
                // State 3 shows emptyView in place of the list; a null class list leaves the page
                // empty and shows a toast that there is no exchange prize list data.
                tipsLayout.setCustomView(emptyView);
                tipsLayout.showState(3);
                ArrayList<ExchangeGoodsClassInfo> classInfos = (ArrayList<ExchangeGoodsClassInfo>) msg.obj;
                if (classInfos != null) {
                    exchangeAdapter.setData(classInfos);
                    exchangeAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.postToast("无兑换奖品列表数据");
                }
                break;
        }
    }

    @Override
    protected void initContentViews() {
        // Sets the title to the prize-records caption and shows the custom service button, which
        // onInitData later wires up.
        setTitle((CharSequence) "奖品记录");
        customServiceView = findChildView(R.id.game_layout_title_custom_service);
        customServiceView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void logFragmentResume() {
        super.logFragmentResume();
        // Each resume log also resets the exchange count kept by GameUtils.
        GameUtils.resetExchangeCount();
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // customServiceView is assigned in initContentViews, so this relies on that method having
        // run before onInitData.
        customServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomServiceDialog();
            }
        });
    }

    private void showCustomServiceDialog() {
        // Returns without showing anything when the host activity is not alive, so no dialog is
        // attached to a finishing activity.
        if (!GameUtils.isActivityAlive(getActivity())) {
            return;
        }
        final AlertDialog dialog = new AlertDialog(getActivity());
        // Button mode 1 with the positive hint below gives the dialog a single acknowledge button.
        dialog.setButtonMode(1);
        dialog.setTitle("客服");

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.game_dialog_view_custom_service, null);
        final TextView qqNumView = (TextView) layout.findViewById(R.id.game_tv_qq_num);
        TextView qqCopy = (TextView) layout.findViewById(R.id.game_tv_qq_copy);
        qqCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses the dialog first, then puts the trimmed QQ number text on the
                // clipboard through the controller's context and shows a copied toast.
                ClipboardManager cmb = (ClipboardManager) GameCenterController.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(qqNumView.getText().toString().trim());
                ToastUtil.postToast("复制成功");
            }
        });

        TextView telNumView = (TextView) layout.findViewById(R.id.game_tv_tel_dial);
        telNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; any failure to
                    // start it is caught and printed rather than thrown.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + getString(R.string.game_contact_tel_subline)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setPositiveHint("知道了");
        dialog.setBodyView(layout);

        dialog.show();
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);

        switch (msg.what) {
            // Hands the class list from loadData on to the handleUiMessage handler as message 101,
            // so the adapter and tips layout are only touched there.
            case 102:
                Message message = new Message();
                message.what = 101;
                message.obj = msg.obj;
                sendMessage(message);
                break;
        }
    }

    @Override
    protected ArrayList<GoodsInfo> loadData() {
        GoodsListApi api = new GoodsListApi();
        // Requests the page after getLoadingCount items, pageSize long; a null or disabled result
        // yields null.
        GoodsListApi.GoodsPageResult pageResult = api.requestGoodsPage(getLoadingCount(), pageSize);
        if (pageResult != null && pageResult.getEnabled()) {
            int flag = pageResult.getDataFlag();
            // Flag 1 returns the records to the base list; flag 2 and any other flag return null,
            // and only flag 2 posts the class list.
            if (flag == 1) {
                return pageResult.getGoodsList();
            } else if (flag == 2) {
                // no exchange records: post the exchangeable goods classes instead
                Message message = new Message();
                message.what = 102;
                message.obj = pageResult.getClassList();
                postWorkerMessage(message);
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each release is null-guarded because these views and adapters are created in separate
        // callbacks and may not all exist.
        if (headerAccountView != null) {
            headerAccountView.release();
        }
        if (accountView != null) {
            accountView.release();
        }
        if (exchangeAdapter != null) {
            exchangeAdapter.release();
        }
        if (receiptAdapter != null) {
            receiptAdapter.release();
        }
    }
}
