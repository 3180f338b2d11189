/*
 * Renders task rows with a name, a plus-prefixed credit, a unit label, and a state label and icon.
 * The state area carries its TaskInfo as a tag and passes taps to the listener given at
 * construction. A user id of 0 takes a logged-out path where every task shows as unfinished.
 * Otherwise isDone picks highlight or normal colors, and the task type picks the unit and the
 * unfinished prompt.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.TaskInfo;

public class TaskListAdapter extends BaseListAdapter<TaskInfo> {

    /**
     * Receives taps on each row's state area; the tapped view's tag is that row's TaskInfo.
     */
    private View.OnClickListener itemClickListener;

    public TaskListAdapter(Context context, ViewGroup parent,
            View.OnClickListener itemClickListener) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }

        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_item_task, null);
            holder = new TaskViewHolder();
            holder.taskNameView = (TextView) convertView.findViewById(R.id.game_tv_task_name);
            holder.scoreView = (TextView) convertView.findViewById(R.id.game_tv_score);
            holder.scoreUnitView = (TextView) convertView.findViewById(R.id.game_tv_score_unit);
            holder.stateLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_state);
            holder.stateTextView = (TextView) convertView.findViewById(R.id.game_tv_state);
            holder.stateIconView = (ImageView) convertView.findViewById(R.id.game_iv_state_icon);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }

        TaskInfo taskInfo = getItem(position);

        holder.taskNameView.setText(taskInfo.getTitle());
        holder.scoreView.setText("+" + taskInfo.getCredit());
        holder.stateLayout.setTag(taskInfo);
        holder.stateLayout.setOnClickListener(itemClickListener);
        // Colors are reset to red on every bind because a recycled row may still carry highlight
        // colors from a done task, and the logged-out path sets no score colors of its own.
        holder.scoreView
                .setTextColor(context.getResources().getColor(R.color.game_red_ff5b5b));
        holder.scoreUnitView.setTextColor(context.getResources().getColor(R.color.game_red_ff5b5b));

        // When logged out, type 1 shows the one-off unit and a go-login prompt, and all other
        // types show the per-day unit and an unfinished label. The icon is always the arrow.
        if (Environment.getUserId() == 0) {
            if (taskInfo.getTaskType() == 1) {
                holder.scoreUnitView.setText("积分  ");
                holder.stateTextView.setText("去登录");
            } else {
                holder.scoreUnitView.setText("积分/天");
                holder.stateTextView.setText("未完成");
            }

            setStateIcon(false, holder.stateIconView);
            holder.stateTextView.setTextColor(SkinManager.getInstance().getColor(
                    SkinColors.textNormal));
        } else {
            // Only an isDone of exactly 1 counts as done; any other value gets the unfinished
            // styling.
            boolean isDone = taskInfo.getIsDone() == 1;
            setStateIcon(isDone, holder.stateIconView);

            if (isDone) {
                holder.stateTextView.setText("已完成");
                int highlight = SkinManager.getInstance().getColor(SkinColors.textHighlight);
                holder.stateTextView.setTextColor(highlight);
                holder.scoreView.setTextColor(highlight);
                holder.scoreUnitView.setTextColor(highlight);
            } else {
                holder.stateTextView.setTextColor(SkinManager.getInstance().getColor(
                        SkinColors.textNormal));
                holder.scoreView.setTextColor(context.getResources().getColor(
                        R.color.game_red_ff5b5b));
                holder.scoreUnitView.setTextColor(context.getResources().getColor(
                        R.color.game_red_ff5b5b));
            }

            // The type picks the unit, per-day for types 2 to 5 and one-off for type 1, and
            // replaces the unfinished label with a type-specific prompt, while a done task keeps
            // its done label. For example, an unfinished type 3 shows the per-day unit and a
            // go-pick prompt. Types outside 1 to 5 set neither, so a recycled row keeps its
            // previous unit, and an unfinished one keeps its previous label.
            switch (taskInfo.getTaskType()) {
            case 1:
                if (!isDone) {
                    holder.stateTextView.setText("去登录");
                }

                holder.scoreUnitView.setText("积分  ");
                break;
            case 2:
                holder.scoreUnitView.setText("积分/天");
                if (!isDone) {
                    holder.stateTextView.setText("未完成");
                }
                break;
            case 3:
                holder.scoreUnitView.setText("积分/天");
                if (!isDone) {
                    holder.stateTextView.setText("去挑选");
                }
                break;
            case 4:
                if (!isDone) {
                    holder.stateTextView.setText("去逛圈");
                }

                holder.scoreUnitView.setText("积分/天");
                break;
            case 5:
                if (!isDone) {
                    holder.stateTextView.setText("看圈子");
                }
                holder.scoreUnitView.setText("积分/天");
                break;
            }
        }

        return convertView;
    }

    /**
     * Holds one row's views; they are looked up once per inflated row and stored as the row's
     * plain tag.
     */
    class TaskViewHolder {
        TextView taskNameView;
        TextView scoreView;
        TextView scoreUnitView;
        LinearLayout stateLayout;
        TextView stateTextView;
        ImageView stateIconView;

        TaskViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }

    /**
     * 设置状态图标
     *
     * @param isDone 是否已完成
     * @param stateIcon
     */
    private void setStateIcon(boolean isDone, ImageView stateIcon) {
        // Done tasks get the tick icon in the highlight color, matching the done text; all others
        // get the right arrow in the skin arrow color.
        if (isDone) {
            stateIcon.setImageResource(R.drawable.game_img_task_yes);
            int highlight = SkinManager.getInstance().getColor(SkinColors.textHighlight);
            stateIcon.getDrawable().setColorFilter(
                    SkinManager.getInstance().getColorFilter(highlight));
        } else {
            stateIcon.setImageResource(R.drawable.game_task_arrow_right);
            int mainColor = SkinManager.getInstance().getColor(SkinColors.arrow);
            stateIcon.getDrawable().setColorFilter(
                    SkinManager.getInstance().getColorFilter(mainColor));
        }
    }
}
