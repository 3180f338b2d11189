/*
 * Lists the apps of one category, described by the ClassInfo passed under "classInfo" in the
 * arguments. Pages come from CategoryAppApi by loading count, page size, class id and level.
 * Opening an app also sends statistics tagged with the app id and class id.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;

import com.zaltatro.game.request.CategoryAppApi;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ClassInfo;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.ArrayList;

public class NativeGameClassListFragment extends CommonAppFragment {

    private ClassInfo classInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required, and a missing bundle fails here. A bundle without "classInfo"
        // still passes, and loadData then returns null.
        if (bundle == null) {
            throw new RuntimeException("获取的bundle为空");
        }
        classInfo = bundle.getParcelable("classInfo");
    }



    @Override
    protected ArrayList<AppInfo> loadData() {
        if (classInfo  == null)
            return null;
        ArrayList<AppInfo> data = null;
        try {
            CategoryAppApi.CategoryAppResult result = new CategoryAppApi()
                    .fetchCategoryApps(getLoadingCount(),pageSize,classInfo.getClassId(),classInfo.getLevel());
            if (result != null && result.getEnabled()){
                data = result.getApps();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void openAppDetail(AppInfo app) {
        super.openAppDetail(app);
        GcStatisManager.sendStatistics(31, 0, 9, app.getAppId() + "", classInfo.getClassId()+"", "0", "0", 0);
    }

}
