/*
 * Extends the app list adapter so each row's divider is shown between rows and hidden on the last
 * one, applied after the parent has bound its own row extras.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.game.R;
import com.zaltatro.game.entity.AppInfo;

/**
 * @ClassName: AppDividerAdapter
 * @Description: 带分割线的App List Adapter
 */
public class AppDividerAdapter extends AppListAdapter {

    public AppDividerAdapter(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void bindItemExtras(final int position, View convertView, AppListAdapter.AppViewHolder holder, AppInfo info) {
        super.bindItemExtras(position, convertView, holder, info);
        View divider = convertView.findViewById(R.id.game_view_divider);
        if (divider != null) {
            // The last row is count minus one; with five apps only position 4 hides its divider,
            // and the else branch shows it again when a recycled view moves to another position.
            if (position == this.getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
}
