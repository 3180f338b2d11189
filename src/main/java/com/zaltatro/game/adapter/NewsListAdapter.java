/*
 * Binds NewsInfo items to rows that show a title, an insert date and a marker for new items. The
 * first row shows the second divider and hides the first; every other row does the opposite.
 * Tapping a row opens InformationDetailFragment for the item's news id and then sends a statistics
 * event for it. Child views are cached in a holder under the game_tag_item_cache key.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.NewsInfo;
import com.zaltatro.game.fragment.InformationDetailFragment;
import com.zaltatro.game.statictics.GcStatisManager;

import java.text.SimpleDateFormat;

/**
 * 资讯适配器
 *
 */
public class NewsListAdapter extends BaseListAdapter<NewsInfo>
{
	/**
	 * Created once in the constructor with a year-month-day pattern and reused for every row.
	 */
	private SimpleDateFormat dateFormat;

	public NewsListAdapter(Context context, ViewGroup parentView)
	{
		super(context, parentView);
		if (DebugConfig.enabled)
		{
			System.out.println(Hack.class);
		}
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		NewsListHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.game_detail_second_item_infomation, null);
			holder = new NewsListHolder();
			holder.newIcon = (ImageView)convertView.findViewById(R.id.game_iv_new);
			holder.title = (TextView)convertView.findViewById(R.id.game_tv_title);
			holder.time = (TextView)convertView.findViewById(R.id.game_tv_time);
			holder.divider=convertView.findViewById(R.id.game_view_divider);
			holder.secondDivider = convertView.findViewById(R.id.game_view_divider2);
			convertView.setTag(R.id.game_tag_item_cache, holder);
		}
		else
		{
			holder = (NewsListHolder)convertView.getTag(R.id.game_tag_item_cache);
		}

		// Both dividers are set on every bind because a recycled view can move between position 0
		// and other positions.
		if(position == 0) {
			holder.divider.setVisibility(View.GONE);
			holder.secondDivider.setVisibility(View.VISIBLE);
			
		} else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.secondDivider.setVisibility(View.GONE);
		}

		final NewsInfo news = getItem(position);
		if (news != null)
		{
			
			holder.title.setText(news.getContent()+"");
			// insertTime is in seconds and becomes milliseconds; DateFormat.format accepts the
			// resulting long as a Number of milliseconds.
			holder.time.setText(dateFormat.format(news.getInsertTime() * 1000L));
			// Only a value of exactly 1 shows the marker; any other value hides it.
			holder.newIcon.setVisibility(news.getIsNew() == 1 ? View.VISIBLE : View.GONE);
			convertView.setOnClickListener(new OnClickListener()
			{
				{
					if (DebugConfig.enabled)
					{
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onClick(View v)
				{
					// Navigation happens first, and then the click is reported with this item's
					// id.
					InformationDetailFragment.start(news.getNewsId());
					reportClick(news);
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Sends the news id as a string, with the other arguments fixed as shown.
	 */
	private void reportClick(NewsInfo news) {
        GcStatisManager.sendStatistics(2, 0, 9,
                "" + news.getNewsId(), "0", "0", "0", 0);
	    
	}
	

	class NewsListHolder
	{
		ImageView newIcon;
		TextView title;
		TextView time;
		View divider;
		View secondDivider;

		NewsListHolder()
		{
			if (DebugConfig.enabled)
			{
				System.out.println(Hack.class);
			}
		}
	}

}
