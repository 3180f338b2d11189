/*
 * Binds NewsInfo items to rows that show the item's content as a title and a type label. A classId
 * of 1, 2 or 3 chooses the label's background and text color. Tapping a row opens
 * InformationDetailFragment for that item's news id. Child views are held in a holder stored under
 * the game_tag_item_cache key and reused for recycled rows.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.NewsInfo;
import com.zaltatro.game.fragment.InformationDetailFragment;

public class LastNewsAdapter extends BaseListAdapter<NewsInfo>{



	public LastNewsAdapter(Context context, ViewGroup parentView) {
		super(context, parentView);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}


	/**
	 * Rows are recycled; the holder comes from the keyed tag, and the listener and texts are reset
	 * whenever an item is non-null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LastNewsHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.game_detail_item_last_news, null);
			holder = new LastNewsHolder();
			holder.title = (TextView) convertView.findViewById(R.id.game_tv_title);
			holder.type = (TextView) convertView.findViewById(R.id.game_tv_type);
			convertView.setTag(R.id.game_tag_item_cache, holder);
		}else{
			holder = (LastNewsHolder) convertView.getTag(R.id.game_tag_item_cache);
		}
		
		
		final NewsInfo news = getItem(position);
		if(news!=null){
			// The listener captures the final news item and is replaced on each bind, so a
			// recycled row opens the item it now shows.
			convertView.setOnClickListener(new OnClickListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onClick(View v) {
					
					InformationDetailFragment.start(news.getNewsId());
				}
			});
			// Concatenating with an empty string always hands setText a String, even when the
			// content is null.
			holder.title.setText(news.getContent()+"");
			String typeStr="";
			// A classId outside 1 to 3 matches no case, so typeStr stays empty and the label keeps
			// its previous background and text color.
			switch(news.getClassId()){
				case 1: typeStr="";
						holder.type.setBackgroundResource(R.drawable.game_edginggreen_radius20);
						holder.type.setTextColor(Color.parseColor(""));
						break;
				case 2: typeStr="";
						holder.type.setBackgroundResource(R.drawable.game_edgingblue_radius20);
						holder.type.setTextColor(Color.parseColor(""));
						break;
				case 3: typeStr="";
						holder.type.setBackgroundResource(R.drawable.game_edgingorange_radius20);
						holder.type.setTextColor(Color.parseColor(""));
						break;
			}
			holder.type.setText(typeStr);
		}
		return convertView;
	}
	
	class LastNewsHolder
	{
		TextView type;
		TextView title;

		LastNewsHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}


}
