/*
 * Binds category entries into icon-and-name cells. Each inflated view keeps its holder in the
 * plain view tag, and every bind loads the category icon by URL through the shared request queue.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.ClassInfo;
import com.zaltatro.game.util.SkinDrawables;

/**
 * ClassName: ClassIconAdapter
 * Function: 分类图标adapter
 */
public class ClassIconAdapter extends BaseListAdapter<ClassInfo> {

	public ClassIconAdapter(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ClassIconHolder holder = null;
	        if(convertView == null){
	            convertView = inflater.inflate(R.layout.game_item_game_class_img, null);
	            holder = new ClassIconHolder();
	            holder.iconView = (NetworkImageView) convertView.findViewById(R.id.game_iv_icon);
	            holder.nameView = (TextView) convertView.findViewById(R.id.game_tv_class_name);
	            // Text colors come from the skin once per inflated cell, not on each bind.
	            holder.nameView.setTextColor(SkinDrawables.getPrimaryTextColors());
	            convertView.setTag(holder);
	        }else{
	            holder = (ClassIconHolder) convertView.getTag();
	        }
	        
	        ClassInfo info = (ClassInfo) getItem(position);
	        
	        String iconUrl = info.getIconUrl();
	        // The default image is set again before each URL load, so it applies to whatever icon
	        // the recycled cell loads next.
	        holder.iconView.setDefaultImageResId(R.drawable.game_img_default_icon);
	        holder.iconView.setImageUrl(iconUrl, requestQueue);
	        
	        holder.nameView.setText(info.getName());
	        
		return convertView;
	}
	class ClassIconHolder{
        NetworkImageView iconView;
        TextView nameView;
    }

}
