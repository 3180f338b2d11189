/*
 * Base for helpers that work on either a DelegateActivity or a framework fragment. Each
 * constructor sets one host and leaves the other null, and view lookup, context and finish go to
 * whichever host is set.
 */
package com.zaltatro.game.delegate;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.base.AbsFrameworkFragment;

public abstract  class HostDelegate {

    protected DelegateActivity activity;
    protected AbsFrameworkFragment fragment;

    public HostDelegate(DelegateActivity activity){
        this.activity = activity;
    }

    public HostDelegate(AbsFrameworkFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Returns null when no host is set, or when the fragment's view has not been created yet or is
     * gone.
     */
    public View findView(int resId){
         View view = null;
        if(activity!=null){
            view = activity.findViewById(resId);
        }else if(fragment!=null && fragment.getView()!=null){
            view =  fragment.getView().findViewById(resId);
        }
        return view;
    }

    public Context getContext(){
        // The fragment's context is its activity, which is null while it is detached.
        return activity!=null ? activity : (fragment!=null ? fragment.getActivity() : null);
    }

    /**
     * Only one host is set by either constructor, so just one of the two branches runs.
     */
    public  void finish(){
        if(activity!=null){
            activity.finish();
        }
        if(fragment!=null){
            fragment.finish();
        }
    }

    public AbsFrameworkFragment getFragment(){
        return fragment;
    }


}
