/*
 * Shows gift packs, each row with a name, a new flag, content text and one action button whose
 * label, enabled state and visible sub-layouts follow the gift's state code. States 1 and 100 show
 * the remaining percentage, 2 shows the card number and tips, 3 a disabled "已领完" label, and 4 and
 * 101 the taohao count. The button carries a Bundle tag with the position and the GiftInfo. Its
 * listener switches a "领取" or "淘号" label to the in-progress label before forwarding the tap to the
 * caller's listener, while taps on an in-progress label only show a toast. updateItem swaps in a
 * later copy of a gift, matched by gift id.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.GiftInfo;
import com.zaltatro.game.util.ToastUtil;

/**
 * @ClassName: GiftAdapter
 * @Description: 礼包 适配器
 */
public class GiftAdapter extends BaseListAdapter<GiftInfo> {

    /**
     * The caller's listener is invoked with the action button itself, whose Bundle tag gives the
     * row position and the gift.
     */
    private OnClickListener clickListener;

    public GiftAdapter(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are gift ids rather than positions.
        return getItem(position).getGiftId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_detail_item_gift_list, null);
            holder = new GiftHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.game_tv_gift_name);
            holder.newFlagView = (ImageView) convertView.findViewById(R.id.game_iv_is_new);
            holder.actionButton = (Button) convertView.findViewById(R.id.game_btn_gift_get);
            holder.contentView = (TextView) convertView.findViewById(R.id.game_tv_gift_content);
            holder.collapseLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_collapse);
            holder.surplusLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_surplus);
            holder.surplusProgress = (ProgressBar) convertView.findViewById(R.id.game_pb_gift_surplus);
            holder.surplusNumView = (TextView) convertView.findViewById(R.id.game_tv_gift_num_surplus);
            holder.carNumLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_car_num);
            holder.carNumView = (TextView) convertView.findViewById(R.id.game_tv_gift_car_num);
            holder.tipsLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_tips);
            holder.taoNumLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_tao_num);
            holder.taoNumView = (TextView) convertView.findViewById(R.id.game_tv_gift_tao_num);
            holder.taoReadyLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_tao_ready);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }

        GiftInfo gift = (GiftInfo) getItem(position);

        holder.nameView.setText(gift.getGiftName());
        // Every optional layout is hidden first and each state turns on only its own, so a
        // recycled row never keeps the previous gift's layouts.
        holder.surplusLayout.setVisibility(View.GONE);
        holder.carNumLayout.setVisibility(View.GONE);
        holder.tipsLayout.setVisibility(View.GONE);
        holder.taoNumLayout.setVisibility(View.GONE);
        holder.taoReadyLayout.setVisibility(View.GONE);
        // A null card number shows as empty text.
        holder.carNumView.setText(gift.getCardNo() == null ? "" : gift.getCardNo());

        int surplus = 0;
        // A code outside the listed cases leaves every optional layout hidden and the button's
        // text and enabled state as the recycled row had them.
        switch (gift.getState()) {
        case 1: {
            holder.actionButton.setText("领取");
            holder.actionButton.setEnabled(true);
            holder.surplusLayout.setVisibility(View.VISIBLE);
            // This is the remaining share as a whole percent, rounded down: 37 left of 200 gives
            // 3700 / 200 = 18. A total of zero gives 0.
            surplus = gift.getTotalNumber() != 0 ? gift.getLeftNumber() * 100 / gift.getTotalNumber() : 0;
            holder.surplusProgress.setProgress(surplus);
            holder.surplusNumView.setText(String.valueOf(surplus));
            break;
        }
        case 2: {
            holder.actionButton.setText("复制");
            holder.actionButton.setEnabled(true);

            holder.carNumLayout.setVisibility(View.VISIBLE);

            holder.tipsLayout.setVisibility(View.VISIBLE);
            break;
        }
        case 3: {
            holder.actionButton.setText("已领完");
            holder.actionButton.setEnabled(false);
            holder.taoReadyLayout.setVisibility(View.VISIBLE);
            break;
        }
        case 4: {
            holder.actionButton.setText("淘号");
            holder.actionButton.setEnabled(true);
            holder.taoNumLayout.setVisibility(View.VISIBLE);
            holder.taoNumView.setText(String.valueOf(gift.getTaohaoNumber()));
            break;
        }

        case 100: {
            holder.actionButton.setText("领取中");
            holder.actionButton.setEnabled(true);
            holder.surplusLayout.setVisibility(View.VISIBLE);
            // Same rounded-down percentage as state 1, and 0 when the total is zero.
            surplus = gift.getTotalNumber() != 0 ? gift.getLeftNumber() * 100 / gift.getTotalNumber() : 0;
            holder.surplusProgress.setProgress(surplus);
            holder.surplusNumView.setText(String.valueOf(surplus));
            break;
        }
        case 101: {
            holder.actionButton.setText("淘号中");
            holder.actionButton.setEnabled(true);
            holder.taoNumLayout.setVisibility(View.VISIBLE);
            holder.taoNumView.setText(String.valueOf(gift.getTaohaoNumber()));

        }
        }

        // The Bundle is rebuilt on every bind so the button tag always describes this row.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("giftInfo", gift);
        holder.actionButton.setTag(bundle);

        holder.actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Button btn = (Button) v;
                // Trace: a tap on "领取" relabels the button "领取中", and since that label is neither
                // "淘号中" nor "淘号", the tap is forwarded; a second tap only toasts "正在领取". "淘号"
                // works the same way with "淘号中" and "正在淘号", and "复制" is forwarded unchanged.
                if ("领取中".equals(btn.getText())) {
                    ToastUtil.postToast("正在领取");
                } else {
                    if ("领取".equals(btn.getText())) {
                        ((Button) v).setText("领取中");
                    }
                    if ("淘号中".equals(btn.getText())) {
                        ToastUtil.postToast("正在淘号");
                    } else {
                        if ("淘号".equals(btn.getText())) {
                            ((Button) v).setText("淘号中");
                        }

                        if (null != clickListener) {
                            clickListener.onClick(v);
                        }
                    }
                }

            }
        });

        // A tag value of 1 shows the new flag; any other value hides it.
        if (gift.getTag() == 1) {
            holder.newFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.newFlagView.setVisibility(View.GONE);
        }

        String content = gift.getGiftContent();
        holder.contentView.setText(content == null ? "" : content);

        return convertView;
    }

    /**
     * A null gift or an empty list does nothing. If the item at the given position has the same
     * id, it is replaced directly; otherwise, including when the position is -1, every item with
     * that id is replaced. The list is not redrawn here, since notifyDataSetChanged is not called.
     */
    public void updateItem(int position, GiftInfo gift) {
        if (gift == null) {
            return;
        }

        if (items.size() == 0) {
            return;
        }

        if (position != -1 && items.get(position).getGiftId() == gift.getGiftId()) {
            items.set(position, gift);
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getGiftId() == gift.getGiftId()) {
                    items.set(i, gift);
                }
            }
        }
    }

    class GiftHolder {
        TextView nameView;
        ImageView newFlagView;
        Button actionButton;
        TextView contentView;
        LinearLayout collapseLayout;
        LinearLayout surplusLayout;
        ProgressBar surplusProgress;
        TextView surplusNumView;
        LinearLayout carNumLayout;
        TextView carNumView;
        LinearLayout tipsLayout;
        LinearLayout taoNumLayout;
        TextView taoNumView;
        LinearLayout taoReadyLayout;
    }

}
