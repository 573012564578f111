/*
 * Lets the user search for an address in a city and hands the chosen place back to the calling
 * screen. initUI picks the starting city from the intent or preferences, shows it as the title and
 * lists saved search history from the "sousou_data" preference. Typing or pressing the search
 * button runs a Baidu geocode; a successful geocode starts a POI search in the city, and its
 * results replace the rows in arrayList and the list adapter. Tapping a row saves it to history
 * and returns detailed_address, name, lat and lng with RESULT_OK. Tapping the title opens a web
 * city picker, whose result under request code 366 changes the city and repeats the search.
 */
package com.lorlania.paotui.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lorlania.library.view.FilterButton;
import com.lorlania.paotui.R;
import com.lorlania.paotui.adapter.NearbyAdapter;
import com.lorlania.paotui.base.AppContext;
import com.lorlania.paotui.base.CleanableEditText;
import com.lorlania.paotui.base.MyBaseActivity;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *搜索并选择地址
 *
 *
 */
public class NearbyActivity extends MyBaseActivity  implements OnGetGeoCoderResultListener,OnGetPoiSearchResultListener{

    private ListView listview;
    private CleanableEditText ce_chazhao;
    /**
     * Rows on screen, each a map with keys address, name, lat and lng; gethois fills it from
     * history and onGetPoiResult replaces it with search results, and the click handler reads it
     * by position.
     */
    private ArrayList<HashMap<String, String>> arrayList=new ArrayList<>();
    private NearbyAdapter adapter;
    /**
     * A new GeoCoder is created for every search and stored here, replacing the previous
     * reference.
     */
    GeoCoder mSearch=null;
    /**
     * keyword is the text of the latest search; address is the current city name, passed as the
     * city to both the geocode and the POI search.
     */
    private String keyword="",address;
    /**
     * Raw PoiInfo results of the latest POI search, copied into arrayList as string maps.
     */
    private List<PoiInfo> addresses=new ArrayList<>();
    private PoiSearch mPoiSearch;
    private FilterButton fb_n_sure;
    private TextView tv_title;
    /**
     * The starting city, sent as curCity to the city picker; it is not changed when another city
     * is chosen.
     */
    private String dcity;
    private EditText replenishment;
    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        listview=(ListView) viewId(R.id.list_chazhao);
        ce_chazhao=(CleanableEditText)viewId(R.id.ce_chazhao);
        tv_title=(TextView)viewId(R.id.tv_title);
        // An intent extra join of "1" takes the city from the selectcity preference; otherwise,
        // only when the stored type is "3", the city is the second space-separated word of the
        // stored address, so that address must contain a space.
        if("1".equals(getIntent().getStringExtra("join"))){
            address=PreferenceUtil.getStringValue(this,"selectcity");
        }else{
            if("3".equals(PreferenceUtil.getStringValue(this,"type"))){
            address=PreferenceUtil.getStringValue(this,"address").split(" ")[1];}
        }
        dcity =address;
        tv_title.setText(address);
        ce_chazhao.setHint(getIntent().getStringExtra("hittxt"));
        // History is shown before any search, so the list is populated as soon as the screen
        // opens.
        gethois();
    }

    @Override
    public void regUIEvent() {
        tv_title.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   getCitys();
                                               }
                                           });
                ce_chazhao.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Clearing the text empties addresses only; arrayList and the adapter are
                        // untouched, so the rows already on screen stay.
                        if (s == null || s.length() <= 0) {
                            addresses.clear();
                        } else {
                            // The city is prefixed to the typed text, e.g. city 东莞市 and input 南城
                            // give keyword 东莞市南城; every edit starts a new geocode.
                            keyword=address+s;
                            mSearch= GeoCoder.newInstance();
                            mSearch.setOnGetGeoCodeResultListener(NearbyActivity.this);
                            mSearch.geocode(new GeoCodeOption().city(address).address(keyword));
                        }
                    }
                });
        // The chosen row is saved to history before finishing, so it heads the list the next time
        // this screen opens.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.putExtra("detailed_address",arrayList.get(position).get("address"));
                intent.putExtra("name",arrayList.get(position).get("name"));
                intent.putExtra("lat",arrayList.get(position).get("lat"));
                intent.putExtra("lng",arrayList.get(position).get("lng"));
                HashMap<String,String> map=new HashMap<>();
                map.put("detailed_address",arrayList.get(position).get("address"));
                map.put("name",arrayList.get(position).get("name"));
                map.put("lat",arrayList.get(position).get("lat"));
                map.put("lng",arrayList.get(position).get("lng"));
                savehois(map);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        aq.id(R.id.tv_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the text watcher, the button searches the raw input without the city
                // prefix.
                keyword=aq.id(R.id.ce_chazhao).getText().toString();
                mSearch= GeoCoder.newInstance();
                mSearch.setOnGetGeoCodeResultListener(NearbyActivity.this);
                mSearch.geocode(new GeoCodeOption().city(address).address(keyword));
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 366 matches the request code used in getCitys; the returned cityname becomes both the
        // title and the search city, and the search reruns only when there is input text.
        if (requestCode == 366 && resultCode == RESULT_OK) {
            tv_title.setText(data.getStringExtra("cityname"));
            address=data.getStringExtra("cityname");
            if(ce_chazhao.getText()!=null&&ce_chazhao.getText().length()>0) {
                keyword=address+ce_chazhao.getText();
                mSearch = GeoCoder.newInstance();
                mSearch.setOnGetGeoCodeResultListener(NearbyActivity.this);
                mSearch.geocode(new GeoCodeOption().city(address).address(keyword));
            }
        }
    }
    private void getCitys(){
        String citys=PreferenceUtil.getStringValue(this,"city");
        // The picker opens only when the city preference is non-empty; its URL carries that city
        // list, the token and dcity as the current city.
        if(!"".equals(citys)){
            Intent intent=new Intent(this,weburlView.class);
            intent.putExtra("titles", "城市选择");
            intent.putExtra("url", AppContext.Interface + "view/citylist?cityname="+ citys +"&t="+ PreferenceUtil.getStringValue(this,"token")+"&curCity="+dcity+"&v=2130&ctype=1");
            startActivityForResult(intent,366);
        }
    }
    @Override
    public int getLayout() {
        return R.layout.activity_nearby;
    }

    /**
     * 查询搜搜记录
     */
    private void gethois(){
        try{
            if(!PreferenceUtil.getStringValue(this, "sousou_data").isEmpty()){
                JSONArray data;
                 data = new JSONArray(PreferenceUtil.getStringValue(this, "sousou_data"));
                if (data.length() > 0) {
                    for (int i = 0; data.length() > i; i++){
                        JSONObject jsonObject = data.optJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("address", jsonObject.optString("detailed_address"));
                        hashMap.put("name", jsonObject.optString("name"));
                        hashMap.put("lat", jsonObject.optString("lat"));
                        hashMap.put("lng", jsonObject.optString("lng"));
                        arrayList.add(hashMap);
                    }
                    if(arrayList.size()>0){
                        adapter = new NearbyAdapter(this,arrayList);
                        listview.setAdapter(adapter);
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }




    /**
     *
     * 保存点击搜索的地址
     */
    private  void savehois(HashMap<String, String> datas){
        try{
            ArrayList<HashMap<String, String>> arrayList_d=new ArrayList<>();   //添加一个空链表
            if( datas. get("detailed_address").isEmpty()){
                datas.put("detailed_address","无");
            }
            if( datas. get("name").isEmpty()){
                datas.put("name","无");
            }
            arrayList_d.add(datas);
            if(PreferenceUtil.getStringValue(this, "sousou_data").isEmpty()){
                //如果链表数据为空那么就创建一个链表并一个内容
                PreferenceUtil.setStringValue(this, "sousou_data",new JSONArray(arrayList_d).toString());
            }else{
                JSONArray data = new JSONArray(PreferenceUtil.getStringValue(this, "sousou_data"));
                Log.i("ljh","sousou_datasousou_data++: "+PreferenceUtil.getStringValue(this, "sousou_data"));
                Log.i("ljh","arrayList_darrayList_d++: "+arrayList_d);
                if (data.length() > 0) {
                    for (int i = 0; data.length() > i; i++){
                        JSONObject jsonObject = data.optJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        if(!datas. get("name").equals(jsonObject.optString("name"))){
                            hashMap.put("detailed_address", jsonObject.optString("detailed_address"));
                            hashMap.put("name", jsonObject.optString("name"));
                            hashMap.put("lat", jsonObject.optString("lat"));
                            hashMap.put("lng", jsonObject.optString("lng"));
                            arrayList_d.add(hashMap);
                        }
                    }
                    // Example: 19 stored entries plus a new name give 20, and removing index 19
                    // leaves 19; with fewer entries nothing is dropped.
                    if(arrayList_d.size()>=20){
                        arrayList_d.remove(19);
                    }
                    // This stores the list as a JSON array, read back by JSONArray in gethois.
                    PreferenceUtil.setStringValue(this, "sousou_data",new JSONArray(arrayList_d).toString());
                }
                }
            }catch(JSONException e){
                // Stored history that fails to parse is reset to an empty string, so the next save
                // starts a fresh list.
                PreferenceUtil.setStringValue(this, "sousou_data","" );
                e.printStackTrace();
            }

    }






    /**
     * Searches with the keyword and address fields; the request asks for the first page of up to
     * 20 results.
     */
    private void searchInCity( double latitude,double longitude){
        // 创建一个POI检索实例
        mPoiSearch = PoiSearch.newInstance();
        // 设置POI检索监听者；
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        // The search city is the title's address, with a fixed fallback when it is unset.
        String PTcity =address;
        if(PTcity.isEmpty()){
            PTcity="东莞市";
        }
        PoiCitySearchOption poiCitySearchOption=new PoiCitySearchOption();
        poiCitySearchOption.keyword(keyword);
        poiCitySearchOption .city(PTcity);//检索城市；
        poiCitySearchOption.pageNum(0);
        poiCitySearchOption.pageCapacity(20);
        poiCitySearchOption.keyword(keyword);
        mPoiSearch.searchInCity(poiCitySearchOption);
    }



    @Override
    public void onGetPoiResult(PoiResult result) {
        // Only an error-free result with at least one POI replaces the rows; any other result
        // leaves the previous rows on screen.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR){//详细地址检索
            if(result != null && result.getAllPoi() != null && result.getAllPoi().size()>0){
                if(addresses!=null) addresses.clear();
                if(arrayList!=null) arrayList.clear();
                addresses.addAll(result.getAllPoi());
                for(int i=0;i<addresses.size();i++){
                    HashMap<String,String> hashMap=new HashMap<>();
                    hashMap.put("address",addresses.get(i).address);
                    hashMap.put("name",addresses.get(i).name);
                    // Coordinates are stored as strings via String.valueOf and returned to the
                    // caller as string extras.
                    hashMap.put("lat",String.valueOf(addresses.get(i).location.latitude));
                    hashMap.put("lng",String.valueOf(addresses.get(i).location.longitude));
                    arrayList.add(hashMap);
                }
                if(arrayList.size()>0){
                    adapter = new NearbyAdapter(NearbyActivity.this,arrayList);
                    listview.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A failed geocode shows a toast and stops; a successful one goes on to the POI search in
        // searchInCity.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
        }else{
            Log.e("222","GeoCodeResult: "+result.getLocation().latitude+"  "+result.getLocation().longitude);
            searchInCity(result.getLocation().latitude,result.getLocation().longitude);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Only a failure is handled here, with the same toast as a failed geocode; a successful
        // result is ignored.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
        }
    }

}
