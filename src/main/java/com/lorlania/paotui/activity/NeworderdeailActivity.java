/*
 * Shows one order in two tabs, status and details, by swapping a fragment into id_content. Both
 * fragments receive the launching intent's order_number under "id", plus get_uid_phone and
 * istypes. Each fragment is created the first time its tab is checked and reused after that. The
 * status fragment is installed directly in initUI, so it shows before any tab is touched.
 */
package com.lorlania.paotui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.lorlania.paotui.R;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.fragment.OrderdeailoneFragment;
import com.lorlania.paotui.fragment.OrderdeailtwoFragment;

/**
 * 订单详情
 */

public class NeworderdeailActivity extends MyBaseActivity {

	private RadioButton rd_zhuantai,rd_xiangqing;
	private View viewone, viewtwo;// 状态， 详情
	private ImageView iv_fanhui;
	private int pos;
	/**
	 * Kept so that switching back to a tab reuses the same fragment instance; its arguments are
	 * set only when it is created.
	 */
	OrderdeailoneFragment orderdeailone;
	OrderdeailtwoFragment orderdeailtwo;
	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		rd_zhuantai = (RadioButton) viewId(R.id.rd_zhuantai);
		rd_xiangqing = (RadioButton) viewId(R.id.rd_xiangqing);
		iv_fanhui = (ImageView) viewId(R.id.iv_fanhui);

		viewone = viewId(R.id.viewone);
		viewtwo = viewId(R.id.viewtwo);

		setTitle("订单信息");
		// Installs the status fragment at startup without depending on the radio button's
		// checked-change event.
		setDefaultFragment();
	}

	/**
	 * 设置默认的fragment
	 */
	private void setDefaultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Bundle bundle = new Bundle();
		// The fragments read the order number under the key "id", not "order_number".
		bundle.putString("id",
				getIntent().getStringExtra("order_number"));
		bundle.putString("get_uid_phone",getIntent().getStringExtra("get_uid_phone"));
		bundle.putString("istypes",getIntent().getStringExtra("istypes"));
		orderdeailone = new OrderdeailoneFragment(fm);
		orderdeailone.setArguments(bundle);
		transaction.replace(R.id.id_content, orderdeailone);
		transaction.commit();
	}

	@Override
	public void regUIEvent() {
		iv_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rd_zhuantai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener also fires when this button becomes unchecked; only the newly
				// checked button restyles and swaps fragments.
				if (isChecked) {
					// The selected tab gets the orange underline and text colour, and the other
					// tab goes back to white and li_text.
					viewone.setBackgroundColor(getResources().getColor(R.color.orange));
					viewtwo.setBackgroundColor(getResources().getColor(R.color.white));
					rd_zhuantai.setTextColor(getResources().getColor(R.color.orange));
					rd_xiangqing.setTextColor(getResources().getColor(R.color.li_text));
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("id", getIntent().getStringExtra("order_number"));
					bundle.putString("get_uid_phone", getIntent().getStringExtra("get_uid_phone"));
					bundle.putString("istypes", getIntent().getStringExtra("istypes"));
					// The bundle is built on every check but is only attached on first creation,
					// so later switches keep the original arguments.
					if (orderdeailone == null) {
						orderdeailone = new OrderdeailoneFragment(fm);
						orderdeailone.setArguments(bundle);
					}
					// replace removes whichever fragment currently occupies id_content before
					// adding this one.
					transaction.replace(R.id.id_content, orderdeailone);
					transaction.commit();
				}

			}
		});
		rd_xiangqing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					viewone.setBackgroundColor(getResources().getColor(R.color.white));
					viewtwo.setBackgroundColor(getResources().getColor(R.color.orange));
					rd_zhuantai.setTextColor(getResources().getColor(R.color.li_text));
					rd_xiangqing.setTextColor(getResources().getColor(R.color.orange));
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("id",
							getIntent().getStringExtra("order_number"));
					bundle.putString("get_uid_phone", getIntent().getStringExtra("get_uid_phone"));
					bundle.putString("istypes", getIntent().getStringExtra("istypes"));
					// Created lazily on the first visit to the details tab.
					if (orderdeailtwo == null) {
						orderdeailtwo = new OrderdeailtwoFragment(fm);
						orderdeailtwo.setArguments(bundle);
					}
					transaction.replace(R.id.id_content, orderdeailtwo);
					transaction.commit();
				}
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.neworderdeail_ns;
	}

}
