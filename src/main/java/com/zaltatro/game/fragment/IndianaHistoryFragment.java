/*
 * Shows a titled, paged list of past goods classes: the base list fragment uses createAdapter for
 * the rows and loadData for each page, and an empty-state message is set after the base views are
 * set up.
 */
package com.zaltatro.game.fragment;

import android.view.View;

import com.zaltatro.game.adapter.IndianaHistoryAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseTitleListFragment;
import com.zaltatro.game.entity.IndianaGoodsClassInfo;
import com.zaltatro.game.request.IndianaGoodsClassListRequest;

import java.util.ArrayList;

public class IndianaHistoryFragment extends BaseTitleListFragment<IndianaGoodsClassInfo> {

    @Override
    protected void initContentViews() {
        setTitle("往期夺宝");
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        showEmptyMessage("暂无内容");
    }

    @Override
    protected View createFooterView() {
        return null;
    }

    @Override
    protected BaseListAdapter<IndianaGoodsClassInfo> createAdapter() {
        return new IndianaHistoryAdapter(context, listView);
    }

    @Override
    protected ArrayList<IndianaGoodsClassInfo> loadData() {
        // getLoadingCount() and pageSize come from the base class and choose the page to fetch; a
        // null result or any exception gives null, which the base list receives in place of a
        // list.
        IndianaGoodsClassListRequest request = new IndianaGoodsClassListRequest();
        try {
            IndianaGoodsClassListRequest.IndianaGoodsClassListResult result =
                    request.fetchGoodsClassList(getLoadingCount(), pageSize);
            if (result != null) {
                return result.getGoodsClasses();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
