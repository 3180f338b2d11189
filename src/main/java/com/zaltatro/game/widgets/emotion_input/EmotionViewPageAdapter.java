/*
 * Splits EmotionParser.EMOTIONS into pages of at most PAGE_SIZE entries and shows each page as a
 * GridView with COLUMNS columns inside a ViewPager. Tapping an emotion inserts that entry into the
 * EmotionEditText passed to the constructor. Pages are built once in the constructor, so later
 * changes to the table are not seen.
 */
package com.zaltatro.game.widgets.emotion_input;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 表情选择器的分页：每页一个表情网格，点击表情插入输入框
 */
public class EmotionViewPageAdapter extends PagerAdapter {

    private static final int COLUMNS = 7;
    /**
     * 21 entries over 7 columns give three rows per page.
     */
    private static final int PAGE_SIZE = 21;

    private Context context;
    private EmotionEditText editText;
    private ArrayList<ArrayList<EmotionEntry>> pages = new ArrayList<ArrayList<EmotionEntry>>();

    public EmotionViewPageAdapter(Context context, EmotionEditText editText) {
        this.context = context;
        this.editText = editText;
        ArrayList<EmotionEntry> page = null;
        for (EmotionEntry entry : EmotionParser.EMOTIONS) {
            // A new page starts when there is none yet or the current one is full: 7 entries fit
            // on one page, while 22 would give pages of 21 and 1. An empty table gives zero pages.
            if (page == null || page.size() >= PAGE_SIZE) {
                page = new ArrayList<EmotionEntry>();
                pages.add(page);
            }
            page.add(entry);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the GridView itself, so an identity check
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ArrayList<EmotionEntry> page = pages.get(position);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setAdapter(new EmotionAdapter(context, gridView, page, new EmotionAdapter.OnEmotionClickListener() {

            @Override
            public void onEmotionClick(View v, int index) {
                // The index is checked against this page's list, because grid positions count from
                // the start of the page, not the whole table.
                if (editText != null && index >= 0 && index < page.size()) {
                    editText.insertEmotion(page.get(index));
                }
            }
        }));
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The grid is not cached; instantiateItem builds a new one when the page comes back.
        container.removeView((View) object);
    }
}
