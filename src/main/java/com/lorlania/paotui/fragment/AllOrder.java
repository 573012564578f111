/*
 * Inflates R.layout.fragment_allorder and otherwise leaves every UI, update, event and lazy-load
 * hook empty; newInstance stores the caller's tag under the "tag" argument key.
 */
package com.lorlania.paotui.fragment;

import android.os.Bundle;
import android.os.Message;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseFragment;

public class AllOrder extends MyBaseFragment {



    @Override
    public int setContentView() {
        return R.layout.fragment_allorder;
    }

    @Override
    public void undateUI(Message msg) {

    }

    @Override
    public void initUI() {

    }

    @Override
    public void regUIEvent() {

    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Arguments are attached before the fragment is added, so the framework keeps the tag across
     * fragment recreation.
     */
    public static AllOrder newInstance(String tag) {
        AllOrder myFragment = new AllOrder();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        myFragment.setArguments(bundle);
        return myFragment;
    }
}
