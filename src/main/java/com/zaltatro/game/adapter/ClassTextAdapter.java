/*
 * Binds category entries into rows with an icon, name and description, and lets one
 * caller-supplied click listener serve every row. Each bind tags the row's content layout with its
 * ClassInfo, so the listener reads which category was tapped from the clicked view's tag. Inflated
 * views keep their holder in the plain view tag.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.ClassInfo;

/**
 * ClassName: ClassTextAdapter
 * Function: 分类文字adapter
 */
public class ClassTextAdapter extends BaseListAdapter<ClassInfo> {

	/**
	 * One listener shared by all rows; it is attached only during binding, so it must be set
	 * before rows are drawn to reach them.
	 */
	private OnClickListener clickListener;
	
	public ClassTextAdapter(Context context, ViewGroup parent) {
		super(context, parent);
	}
	
	@Override
	public int getCount() {
		// The row count is exactly the size of the backing list.
		return items.size();
	}
	
	public void setClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassTextHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.game_item_game_class_text, null);
            holder = new ClassTextHolder();
            holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_content);
            holder.iconView = (NetworkImageView) convertView.findViewById(R.id.game_iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.game_tv_class_name);
            holder.recommendView = (TextView) convertView.findViewById(R.id.game_tv_recommond);
            convertView.setTag(holder);
        }else{
            holder = (ClassTextHolder) convertView.getTag();
        }
        
        ClassInfo info = (ClassInfo) getItem(position);
        
        String iconUrl = info.getIconUrl();
        holder.iconView.setDefaultImageResId(R.drawable.game_img_default_icon);
        // The default image is set before the URL so it covers the recycled cell's new icon as
        // well.
        holder.iconView.setImageUrl(iconUrl, requestQueue);
        
        
        holder.nameView.setText(info.getName());
        holder.recommendView.setText(info.getDescription());
        // Without a listener, the content layout is neither tagged nor given a click handler.
        if (clickListener != null) {
        	holder.contentLayout.setTag(info);
        	holder.contentLayout.setOnClickListener(clickListener);
        }
		return convertView;
	}

	class ClassTextHolder{
        NetworkImageView iconView;
        TextView nameView;
        TextView recommendView;
        LinearLayout contentLayout;
    }
	
}
