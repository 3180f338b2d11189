/*
 * Builds the rows of an expandable list in which each group is an AppInfo and its children are
 * that app's GiftInfo entries, with group data held in the inherited dataList. Group rows draw
 * optional section headers from an array of section sizes set by setSectionOffsets. If that array
 * is absent or has fewer than three entries, every group is expanded and shown without counts.
 * Child rows pick one of four gift states. Each child's action button carries a Bundle with the
 * app, the gift and both positions, and shares one click listener. updateGift writes a changed
 * gift back into dataList.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinResourceManager;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseExpandableAdapter;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.GiftInfo;
import com.zaltatro.game.widgets.AnimatedExpandableListView;
import com.zaltatro.game.widgets.gif.GifView;

import java.util.ArrayList;

public class GiftExpandableAdapter extends BaseExpandableAdapter<AppInfo> {

    private View.OnClickListener clickListener;
    /**
     * Sizes of up to three consecutive sections of groups, not start indices. Their running sums
     * give where each header falls. Null also hides the expand arrow.
     */
    private int[] sectionOffsets;

    public GiftExpandableAdapter(Context context, AnimatedExpandableListView listView,
            View.OnClickListener clickListener) {
        super(context, listView);
        this.clickListener = clickListener;
    }

    public void setSectionOffsets(int[] sectionOffsets) {
        this.sectionOffsets = sectionOffsets;
    }

    /**
     * Replaces one gift in place. Both arguments must be non-null, or nothing happens.
     * childPosition must be a valid index in the found app's gift list.
     */
    public void updateGift(int groupPosition, int childPosition, AppInfo newApp, GiftInfo giftInfo) {
        if (newApp == null || giftInfo == null) {
            return;
        }

        boolean isFindApp = false;

        // The position is trusted only if it is in range and still holds an app with the same id.
        // Otherwise the app is searched for by id, which covers a list that has shifted since the
        // position was taken.
        if ((groupPosition < 0 || groupPosition >= dataList.size())
                || (newApp.getAppId() != dataList.get(groupPosition).getAppId())) {
            isFindApp = true;
        }

        AppInfo foundApp = null;
        if (isFindApp) {
            // The loop does not stop at the first match, so with duplicate ids the last matching
            // app is updated. If no app matches, nothing is changed.
            for (AppInfo app : dataList) {
                if (app.getAppId() == newApp.getAppId()) {
                    foundApp = app;
                }
            }
        } else {
            foundApp = dataList.get(groupPosition);
        }

        if (foundApp != null) {
            foundApp.getGiftList().set(childPosition, giftInfo);
        }
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Returns 0 when dataList is unset, the group index is past the end, or the app has no
        // gift list.
        int size = 0;

        if (dataList != null && groupPosition < dataList.size()) {
            ArrayList<GiftInfo> gifts = dataList.get(groupPosition).getGiftList();
            size = gifts != null ? gifts.size() : 0;
        }

        return size;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null under the same conditions in which getChildCount returns 0.
        Object child = null;
        if (dataList != null && groupPosition < dataList.size()) {
            ArrayList<GiftInfo> gifts = dataList.get(groupPosition).getGiftList();

            if (gifts != null) {
                child = gifts.get(childPosition);
            }
        }
        return child;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupViewHolder holder = null;

        // Views are recycled through the holder in the tag, so every visibility below is set on
        // each call rather than left to the inflated defaults.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ci, null);
            holder = new GroupViewHolder();
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.p3);
            holder.topDivider = convertView.findViewById(R.id.oz);
            holder.footerDivider = convertView.findViewById(R.id.p8);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.p0);
            holder.headerText = (TextView) convertView.findViewById(R.id.p1);
            holder.iconGif = (GifView) convertView.findViewById(R.id.as);
            holder.nameText = (TextView) convertView.findViewById(R.id.au);
            holder.countLayout = (LinearLayout) convertView.findViewById(R.id.p5);
            holder.countText = (TextView) convertView.findViewById(R.id.p6);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.p4);
            holder.headerDivider = convertView.findViewById(R.id.p2);
            holder.itemDivider = convertView.findViewById(R.id.p7);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The arrow is drawn only in sectioned mode. Its image follows the expanded state and is
        // tinted with the skin's common widget colour.
        if (sectionOffsets != null) {
            if (isExpanded) {
                holder.arrowIcon.setImageResource(R.drawable.d4);
            } else {
                holder.arrowIcon.setImageResource(R.drawable.d3);
            }

            int styleInt = SkinResourceManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            holder.arrowIcon.getDrawable().setColorFilter(
                    SkinResourceManager.getInstance().getColorFilter(styleInt));
        } else {
            holder.arrowIcon.setVisibility(View.GONE);
        }

        AppInfo gameInfo = (AppInfo) getGroup(groupPosition);

        // Header, header divider and top divider start hidden. The item divider is shown only
        // under collapsed groups. The section logic below then turns on what applies.
        holder.headerLayout.setVisibility(View.GONE);
        holder.headerDivider.setVisibility(View.GONE);
        if (isExpanded) {
            holder.itemDivider.setVisibility(View.GONE);
        } else {
            holder.itemDivider.setVisibility(View.VISIBLE);
        }
        holder.topDivider.setVisibility(View.GONE);

        if (sectionOffsets != null && sectionOffsets.length > 2) {
            int section1Offset = sectionOffsets[0];
            // Sizes become cumulative starts. For example, offsets {2,3,1} give 2, 5 and 6.
            // Headers then go on groups 0, 2, 5 and 6, and the top divider appears above every
            // header except group 0.
            int section2Offset = sectionOffsets[1] + section1Offset;
            int section3Offset = sectionOffsets[2] + section2Offset;
            if (groupPosition == 0 || groupPosition == section1Offset
                    || groupPosition == section2Offset || groupPosition == section3Offset) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerDivider.setVisibility(View.VISIBLE);

                if (groupPosition > 0) {
                    holder.topDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.topDivider.setVisibility(View.GONE);
                }

                // Each label needs a non-empty section. Group 6 in the example always gets the
                // last label. With offsets[0] = 0, section1Offset is 0, so group 0 takes the
                // second label instead.
                if (sectionOffsets[0] > 0 && groupPosition == 0) {
                    holder.headerText.setText("已安装游戏的礼包");
                }
                if (sectionOffsets[1] > 0 && groupPosition == section1Offset) {
                    holder.headerText.setText("推荐");
                }
                if (sectionOffsets[2] > 0 && groupPosition == section2Offset) {
                    holder.headerText.setText("在玩H5游戏的礼包");
                }
                if (groupPosition == section3Offset) {
                    holder.headerText.setText("热门");
                }
            }

            // The last row before each later header loses its item divider so that it doesn't
            // double the header's own divider. In the example, these are groups 1, 4 and 5.
            if (groupPosition == section1Offset - 1 || groupPosition == section2Offset - 1
                    || section3Offset - 1 == groupPosition) {
                holder.itemDivider.setVisibility(View.GONE);
            }
        } else {
            // This branch also handles a non-null array shorter than three entries. It hides the
            // count, sets a fixed background and forces every group open.
            holder.countLayout.setVisibility(View.GONE);
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.z));
            // Expands the group while it is being drawn, so in this mode the list shows every
            // group expanded.
            listView.expandGroup(groupPosition);
            holder.itemDivider.setVisibility(View.GONE);
            if (groupPosition == 0) {
                holder.topDivider.setVisibility(View.GONE);
            } else {
                holder.topDivider.setVisibility(View.VISIBLE);
            }
        }

        // Only the last group, and only while collapsed, ends with the footer divider instead of
        // an item divider.
        if (groupPosition == getGroupCount() - 1 && !isExpanded) {
            holder.footerDivider.setVisibility(View.VISIBLE);
            holder.itemDivider.setVisibility(View.GONE);
        } else {
            holder.footerDivider.setVisibility(View.GONE);
        }

        String imgUrl = gameInfo.getIconUrl();
        imageLoader.loadImage(holder.iconGif, imgUrl, R.drawable.e4);

        holder.nameText.setText(gameInfo.getName());

        // A null gift list shows the count "0".
        ArrayList<GiftInfo> gifts = gameInfo.getGiftList();
        String count = "0";

        if (gifts != null) {
            count = String.valueOf(gifts.size());
        }

        holder.countText.setText(count);

        return convertView;
    }

    class GroupViewHolder {
        RelativeLayout rootLayout;
        View topDivider;
        View headerDivider;
        View itemDivider;
        View footerDivider;
        LinearLayout headerLayout;
        TextView headerText;
        GifView iconGif;
        TextView nameText;
        LinearLayout countLayout;
        TextView countText;
        ImageView arrowIcon;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;

        if (convertView == null) {
            // Views come from the holder on reuse, so all four optional sections are reset to
            // hidden below before the gift's state shows one of them.
            convertView = inflater.inflate(R.layout.ch, null);
            holder = new ChildViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.oy);
            holder.titleText = (TextView) convertView.findViewById(R.id.fb);
            holder.badgeIcon = (ImageView) convertView.findViewById(R.id.fc);
            holder.actionButton = (Button) convertView.findViewById(R.id.fa);
            holder.descText = (TextView) convertView.findViewById(R.id.fl);
            holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.fd);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.fe);
            holder.progressText = (TextView) convertView.findViewById(R.id.ff);
            holder.copyLayout = (LinearLayout) convertView.findViewById(R.id.fg);
            holder.copyText = (TextView) convertView.findViewById(R.id.fh);
            holder.copyInfoLayout = (LinearLayout) convertView.findViewById(R.id.d2);
            holder.taobaoLayout = (LinearLayout) convertView.findViewById(R.id.fi);
            holder.taobaoText = (TextView) convertView.findViewById(R.id.fj);
            holder.doneLayout = (LinearLayout) convertView.findViewById(R.id.fk);
            holder.divider = (LinearLayout) convertView.findViewById(R.id.ed);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        AppInfo gameInfo = (AppInfo) getGroup(groupPosition);
        GiftInfo giftInfo = (GiftInfo) getChild(groupPosition, childPosition);

        holder.titleText.setText(giftInfo.getName());

        holder.progressLayout.setVisibility(View.GONE);
        holder.copyLayout.setVisibility(View.GONE);
        holder.copyInfoLayout.setVisibility(View.GONE);
        holder.taobaoLayout.setVisibility(View.GONE);
        holder.doneLayout.setVisibility(View.GONE);

        // State 1 shows the claim button and remaining-stock bar. State 2 shows the code with copy
        // info. State 3 disables the button and shows the done panel. State 4 shows the extra
        // count. Any other value leaves all four sections hidden.
        switch (giftInfo.getState()) {
            case 1:
                holder.actionButton.setEnabled(true);
                holder.actionButton.setText("领取");
                holder.actionButton.setEnabled(true);

                holder.progressLayout.setVisibility(android.view.View.VISIBLE);
                // Integer percentage of the remaining count. For example, 37 of 120 gives 30. A
                // total of 0 gives 0.
                int totalCount = giftInfo.getTotalCount();
                int percent = totalCount != 0 ? giftInfo.getRemainCount() * 100 / totalCount : 0;
                holder.progressBar.setProgress(percent);
                holder.progressText.setText(String.valueOf(percent));

                break;
            case 2:
                holder.actionButton.setEnabled(true);
                holder.actionButton.setText("复制");
                holder.actionButton.setEnabled(true);

                holder.copyLayout.setVisibility(View.VISIBLE);
                holder.copyText.setText(giftInfo.getCode());

                holder.copyInfoLayout.setVisibility(View.VISIBLE);

                break;
            case 3:
                holder.actionButton.setEnabled(false);
                holder.actionButton.setText("已领完");
                holder.actionButton.setEnabled(false);

                holder.doneLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.actionButton.setEnabled(true);
                holder.actionButton.setText("淘号");
                holder.actionButton.setEnabled(true);

                holder.taobaoLayout.setVisibility(View.VISIBLE);
                holder.taobaoText.setText(String.valueOf(giftInfo.getTaoCount()));
                break;
        }

        // The Bundle is attached to the button as its tag, so the shared clickListener can tell
        // which gift was tapped. The two positions are the ones updateGift accepts back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("appInfo", gameInfo);
        bundle.putParcelable("giftInfo", giftInfo);
        bundle.putInt("groupPosition", groupPosition);
        bundle.putInt("childPosition", childPosition);

        holder.actionButton.setTag(bundle);
        holder.actionButton.setOnClickListener(clickListener);

        // Only a flag value of exactly 1 shows the badge.
        if (giftInfo.getBadgeFlag() == 1) {
            holder.badgeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.badgeIcon.setVisibility(View.GONE);
        }

        String desc = giftInfo.getDescription();
        holder.descText.setText(desc);

        return convertView;
    }

    class ChildViewHolder {
        LinearLayout container;
        TextView titleText;
        ImageView badgeIcon;
        Button actionButton;
        TextView descText;
        LinearLayout progressLayout;
        ProgressBar progressBar;
        TextView progressText;
        LinearLayout copyLayout;
        TextView copyText;
        LinearLayout copyInfoLayout;
        LinearLayout taobaoLayout;
        TextView taobaoText;
        LinearLayout doneLayout;
        LinearLayout divider;
    }

}
