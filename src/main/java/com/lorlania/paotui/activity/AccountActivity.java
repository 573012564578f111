/*
 * Shows the user's account balance and a paged list of balance records from the server, with
 * pull-down to reload and pull-up to load the next page. accountInfo posts the stored token and a
 * page number. Each returned record becomes a map of strings appended to arrayList, which the
 * adapter renders, and the balance text is set from the same response. The page field tracks the
 * last page asked for: pull-down and onResume reset it to 1, pull-up increments it, and a failed
 * later page steps it back. The recharge button passes the balance as shown to RechargeActivity.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.NetUtil;
import com.lorlania.library.view.MyListView;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.AccounAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.DateUtils;
import com.lorlania.paotui.until.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActivity extends MyBaseActivity{
    /**
     * Rows shared with the adapter; each map has id, type, price, msg and formatted time keys,
     * cleared for page 1 and appended to for later pages.
     */
    private ArrayList<HashMap<String,String>>  arrayList=new ArrayList<>();
    private AccounAdapter adapter;
    private MyListView listview;
    private TextView tv_money;
    private PullToRefreshScrollView mPullListView;
    private Button btn_chongzhi;
    /**
     * Last page requested, starting at 1.
     */
    private int page=1;
    private ScrollView mScrollView;
    /**
     * Converts each record's raw time field before it is stored in a row.
     */
    private DateUtils datatime;

    @Override
    public void updateUI(Message msg) {


    }

    @Override
    public void initUI() {
        setMyTitle("账户余额");
        aq.id(R.id.img_back_left).visibility(View.VISIBLE);
        tv_money= (TextView) viewId(R.id.tv_money);
        datatime=new DateUtils();
        mPullListView= (PullToRefreshScrollView) viewId(R.id.sc_pull);

        mScrollView=mPullListView.getRefreshableView();
        mScrollView.smoothScrollTo(0, 0);

        btn_chongzhi= (Button) viewId(R.id.btn_chongzhi);
        listview= (MyListView) viewId(R.id.list);
        // The adapter holds this same list, so every change to it must be followed by
        // notifyDataSetChanged.
        adapter=new AccounAdapter(AccountActivity.this,arrayList);
        listview.setAdapter(adapter);


        mPullListView.getRefreshableView();
        mPullListView.setLastUpdatedLabel(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));


        // Only wires the pull listeners; the first load comes from onResume.
        refreshEvent();

    }

    @Override
    public void regUIEvent() {
        btn_chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AccountActivity.this,RechargeActivity.class);
                // The balance text exactly as displayed, which is empty until a response has
                // filled it, goes under the key yuer.
                intent.putExtra("yuer",tv_money.getText().toString());
                startActivity(intent);
            }
        });

    }

    private void refreshEvent() {
        // BOTH allows pull-down to reload and pull-up to append; getLoadingLayoutProxy(false,
        // true) changes only the pull-up footer labels.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载...");// 刚上拉时，显示的提示
        mPullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 刷新时
        mPullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");// 上拉达到一定距离时，显示的提示
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (NetUtil.CheckNetworkAvailable(AccountActivity.this)) {
                    page = 1;
                    arrayList.clear();
                    accountInfo(page);

                } else {
                    Toast.makeText(AccountActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (NetUtil.CheckNetworkAvailable(AccountActivity.this)) {
                    if (NetUtil.CheckNetworkAvailable(AccountActivity.this)) {
                        // Incremented before the request; if page 3 fails, the callback sets page
                        // back to 2, so the next pull-up asks for 3 again.
                        page++;
                        accountInfo(page);

                    } else {
                        Toast.makeText(AccountActivity.this, "网络异常,请检查网络",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AccountActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The parameter hides the field, so inside the callback the field is reached as
     * AccountActivity.this.page.
     */
    private void accountInfo(int page) {
        // This clear also covers the onResume path, which calls here without clearing first, and
        // empties the visible list while the request runs.
        if(page==1){
            if (arrayList != null) {
                arrayList.clear();
                adapter.notifyDataSetChanged();
            }
        }
        String url= AppContext.Interface+"Member/accountInfo";
        Map<String,String> params=new HashMap<>();
        params.put("token",PreferenceUtil.getStringValue(AccountActivity.this,"token"));
        // Sent as text, e.g. page 2 becomes "2".
        params.put("page",page+"");
        // The token is left out of the logs.
        Log.i("ljh", "账户详情++: page="+page);
        AppContext.LogInfo("map","page="+page);
        // A progress message shows while the request runs; object is null when no JSON came back.
        aq.progress("正在提交...").ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                AppContext.LogInfo("账户详情",object+"");
                Log.i("ljh", "账户详情js++: "+object);
                // Ends the pull animation for every response, success or failure, so the view
                // never stays in its refreshing state.
                mPullListView.onRefreshComplete();
                // A later page that failed is asked for again by the next pull-up.
                if (page > 1 && (object == null || !"1".equals(object.optString("code")))) {
                    AccountActivity.this.page = page - 1;
                }
                if(object!=null){
                    // Code "1" marks success; any other code shows the server's msg as a short
                    // toast.
                    if("1".equals(object.optString("code"))){

                        // Neither data nor list is null-checked, so a success response must carry
                        // both.
                        JSONObject data=object.optJSONObject("data");
                        JSONArray  list=data.optJSONArray("list");
                        for (int i=0;i<list.length();i++){
                            JSONObject obj=list.optJSONObject(i);
                            Map<String,String> mp=new HashMap<>();
                            mp.put("id",obj.optString("id"));
                            mp.put("type",obj.optString("type"));
                            mp.put("price",obj.optString("price"));
                            mp.put("msg",obj.optString("msg"));
                            mp.put("time",datatime.timedate2(obj.optString("time")));
                            arrayList.add((HashMap<String, String>) mp);
                        }
                        // The balance is replaced on every page's response, not only page 1.
                        tv_money.setText(data.optString("money"));
                        // A single notify after the loop redraws the list once per page.
                        adapter.notifyDataSetChanged();



                    }else{
                        toastShort(object.optString("msg"));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 whenever the screen returns, e.g. after RechargeActivity, so the
        // balance and list are fetched fresh.
        page=1;
        accountInfo(page);

    }

    @Override
    public int getLayout() {
        return R.layout.activity_account;
    }
}
