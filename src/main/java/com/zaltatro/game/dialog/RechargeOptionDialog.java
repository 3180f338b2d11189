/*
 * Lists recharge choices and marks the selected entry's icon in the highlight color at full
 * opacity. The other icons use the secondary text color at 77 of 255 (about 30%). Tapping a row
 * reports its text and position to OnOptionSelectedListener and closes the dialog, while tapping
 * just the icon reports without closing. addOptions appends to the list created in
 * createContentView, so that list must exist first.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;

import java.util.ArrayList;

public class RechargeOptionDialog extends AlertDialog {
	private OnOptionSelectedListener listener;
	private ListView optionList;
	private BaseAdapter optionAdapter;
	private ArrayList<String> options;
	/**
	 * Read each time a row is bound, so a change only shows in rows bound after it.
	 */
	private int selectedIndex;
	@Override
	protected View createContentView() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.game_dialog_recharge_select, null);
		optionList = (ListView) root.findViewById(R.id.game_kg_lv_recharge_select_option);
		options = new ArrayList<String>();
		optionAdapter = new BaseAdapter() {
			{
				if (DebugConfig.enabled)
					System.out.println(Hack.class);
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View root = convertView;
				if (root == null) {
					// Rows are inflated only when there is no recycled view to reuse.
					root = LayoutInflater.from(getContext()).inflate(R.layout.game_item_recharge_option, null);
				}
				TextView text = (TextView) root.findViewById(R.id.game_kg_tv_recharge_option);
				ImageView sign = (ImageView) root.findViewById(R.id.game_kg_ib_recharge_option);
				text.setText(options.get(position));
				// The drawable is mutated so that the color filter and alpha set here stay on this
				// row instead of spreading to other icons that share the same drawable state.
				Drawable sindDrawble = sign.getDrawable().mutate();
				if (position == selectedIndex) {
					sindDrawble.setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT)));
					sindDrawble.setAlpha(255);
				} else {
					sindDrawble.setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT)));
					sindDrawble.setAlpha(77);
				}
				// A new listener is attached on every bind and captures that bind's position, so a
				// recycled row reports its current entry.
				sign.setOnClickListener(new View.OnClickListener() {
					{
						if (DebugConfig.enabled)
							System.out.println(Hack.class);
					}

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onOptionSelected(options.get(position), position);
						}
					}
				});
				return root;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return options.get(position);
			}
			
			@Override
			public int getCount() {
				return options.size();
			}
		};
		
		optionList.setAdapter(optionAdapter);
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			{
				if (DebugConfig.enabled)
					System.out.println(Hack.class);
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (listener != null) {
					listener.onOptionSelected(options.get(position), position);
				}
				// The listener is told before the dialog closes, and closing happens even when no
				// listener is set.
				dismiss();
			}
		});
		setButtonMode(3);
		return root;
	}

	public RechargeOptionDialog(Context context) {
		super(context);
		if (DebugConfig.enabled)
			System.out.println(Hack.class);
		selectedIndex = 0;
	}
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	public void addOptions(ArrayList<String> addition) {
		// Null or empty lists are ignored; anything else is added after the existing entries.
		if (addition != null && addition.size() > 0) {
			options.addAll(addition);
		}
	}
	
	public void setOnOptionSelectedListener(OnOptionSelectedListener l) {
		listener = l;
	}
	
	public interface OnOptionSelectedListener {
		public void onOptionSelected(String content,int position);
	}

}
