package com.lorlania.paotui.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Province, city and district data: reads assets/region.txt in the background (each line: province
 * city district district ...) and, when done, sends 200 to the handler (if the file cannot be read
 * nothing is sent and the picker stays empty).
 */
public class RegionDAO {
	private ArrayList<CityModel> provinceList = new ArrayList<CityModel>();
	private ArrayList<ArrayList<CityModel>> cityList = new ArrayList<ArrayList<CityModel>>();
	private ArrayList<ArrayList<ArrayList<CityModel>>> districtList = new ArrayList<ArrayList<ArrayList<CityModel>>>();

	public void initData(final Context context, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							context.getAssets().open("region.txt"), "UTF-8"));
					String line;
					String province = null;
					while ((line = reader.readLine()) != null) {
						String[] s = line.trim().split("\\s+");
						if (s.length < 3) {
							continue;
						}
						if (!s[0].equals(province)) {
							province = s[0];
							provinceList.add(new CityModel(province));
							cityList.add(new ArrayList<CityModel>());
							districtList.add(new ArrayList<ArrayList<CityModel>>());
						}
						int p = provinceList.size() - 1;
						cityList.get(p).add(new CityModel(s[1]));
						ArrayList<CityModel> districts = new ArrayList<CityModel>();
						for (int i = 2; i < s.length; i++) {
							districts.add(new CityModel(s[i]));
						}
						districtList.get(p).add(districts);
					}
					reader.close();
					handler.sendEmptyMessage(200);
				} catch (IOException e) {
					Log.e("RegionDAO", "读取地区数据失败", e);
				}
			}
		}.start();
	}

	public ArrayList<CityModel> getProvinceList() {
		return provinceList;
	}

	public ArrayList<ArrayList<CityModel>> getCityList() {
		return cityList;
	}

	public ArrayList<ArrayList<ArrayList<CityModel>>> getDistrictList() {
		return districtList;
	}
}
