/*
 * Shows a single-choice list of strings inside a BaseDialog body, marking the row at selectedIndex
 * with a highlighted icon and the rest with a faded one. Callers add items and set the selected
 * index and listener. Tapping a row reports the string and position to the listener and closes the
 * dialog, while tapping a row's icon reports them without closing.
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

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.game.R;

import java.util.ArrayList;

/**
 * 
 * 可选择的选项对话框
 */

public class OptionPickerDialog extends BaseDialog {

	private ListView listView;
	private BaseAdapter adapter;

	private ArrayList<String> items;

	private ItemSelectListener listener;

	/**
	 * Compared against each row's position in getView; an index outside the list marks no row.
	 */
	private int selectedIndex = 0;

	public OptionPickerDialog(Context context) {
		super(context);

	}

	@Override
	protected View makeBodyView() {
		View content = LayoutInflater.from(getContext()).inflate(R.layout.au, null);

		listView = (ListView) content.findViewById(R.id.h4);

		// addItems appends to this list, so items can only be added once makeBodyView has created
		// it.
		items = new ArrayList<>();

		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused as they are; text, icon tint, alpha and click listener
				// are all set again below, so nothing from a previous position carries over.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.d7, null);
				}

				TextView textView = (TextView) convertView.findViewById(R.id.rm);
				textView.setText(items.get(position));

				ImageView iconIV = (ImageView) convertView.findViewById(R.id.rn);
				// mutate() gives this row's icon its own drawable state, so the tint and alpha set
				// below do not spread to other views sharing the same drawable.
				Drawable drawable = iconIV.getDrawable().mutate();

				if (position == selectedIndex) {
					drawable.setColorFilter(
							SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT)));
					drawable.setAlpha(0xFF);
				} else {
					drawable.setColorFilter(
							SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.SECONDARY)));
					// 0x4D is 77 of 255, about 30% opacity, against full opacity for the selected
					// row.
					drawable.setAlpha(0x4D);
				}

				iconIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemSelected(items.get(position), position);
						}
					}
				});

				return convertView;
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemSelected(items.get(position), position);
				}
				dismiss();
			}
		});

		setButtonMode(3);

		return content;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void addItems(ArrayList<String> list) {
		// A null or empty list leaves the items unchanged; duplicate strings are kept as separate
		// rows.
		if (list != null && list.size() > 0) {
			items.addAll(list);
		}
	}

	public void setItemSelectListener(
			ItemSelectListener listener) {
		this.listener = listener;
	}

	public interface ItemSelectListener {

		void onItemSelected(String item, int position);
	}
}
