package com.lorlania.paotui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.lorlania.library.dialog.AppProgressDialog;

/**
 * Fragment template: every onCreateView inflates setContentView(), then runs initUI() and
 * regUIEvent(), so a fragment put back by replace builds its views again. lazyLoad() follows
 * while the fragment is visible.
 */
public abstract class MyBaseFragment extends Fragment {

	protected AQuery aq;
	protected Context context;
	protected FragmentManager fm;
	private View rootView;
	private ProgressDialog pd;

	public MyBaseFragment() {
	}

	public MyBaseFragment(FragmentManager fm) {
		this.fm = fm;
	}

	public abstract int setContentView();

	public abstract void undateUI(Message msg);

	public abstract void initUI();

	public abstract void regUIEvent();

	protected abstract void lazyLoad();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(setContentView(), container, false);
		context = getActivity();
		aq = new AQuery(getActivity(), rootView);
		initUI();
		regUIEvent();
		if (getUserVisibleHint()) {
			lazyLoad();
		}
		return rootView;
	}

	/** Looks the id up in this fragment's own view. */
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public void showProgressDialog(String msg, boolean cancelable) {
		if (pd == null) {
			pd = new AppProgressDialog(getActivity());
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(msg);
		pd.setCancelable(cancelable);
		pd.show();
	}

	public void dimissProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public void showToatWithShort(String msg) {
		AppContext.showToatWithShort(msg);
	}
}
