package com.baidu.mapapi.search.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身专用（真实 SDK 没有此类）：百度定位与检索替身的数据，读自类路径上的 baidu-places.tsv
 * （每行：名称、地址、城市、区、街道、门牌、纬度、经度，以 Tab 分隔，# 开头为注释）。
 */
public class PlaceTable {

	public static class Place {
		public String name, address, city, district, street, streetNumber;
		public LatLng location;

		public PoiInfo toPoi() {
			PoiInfo poi = new PoiInfo();
			poi.name = name;
			poi.address = address;
			poi.city = city;
			poi.location = location;
			return poi;
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						PlaceTable.class.getResourceAsStream("/baidu-places.tsv"), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\t");
					Place p = new Place();
					p.name = f[0];
					p.address = f[1];
					p.city = f[2];
					p.district = f[3];
					p.street = f[4];
					p.streetNumber = f[5];
					p.location = new LatLng(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
					list.add(p);
				}
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			places = list;
		}
		return places;
	}

	/** city 中的地点；city 为空时不限城市，“东莞”与“东莞市”视为同城 */
	public static List<Place> inCity(String city) {
		List<Place> list = new ArrayList<Place>();
		for (Place p : all()) {
			if (city == null || city.isEmpty() || p.city.startsWith(city) || city.startsWith(p.city)) {
				list.add(p);
			}
		}
		return list;
	}

	/** 名称或地址含关键字；关键字开头的本城市名不算（应用会搜“东莞市鸿福”） */
	public static boolean matches(Place p, String keyword) {
		if (keyword == null) {
			return true;
		}
		String k = withoutCity(p, keyword);
		return p.name.contains(k) || p.address.contains(k);
	}

	/** 去掉 q 开头的地点所在城市名（“东莞市”或“东莞”） */
	public static String withoutCity(Place p, String q) {
		String city = p.city.endsWith("市") ? p.city.substring(0, p.city.length() - 1) : p.city;
		return q.startsWith(p.city) ? q.substring(p.city.length()) : q.startsWith(city) ? q.substring(city.length()) : q;
	}

	/** 按到 point 的距离由近到远排序 */
	public static List<Place> byDistance(List<Place> list, final LatLng point) {
		List<Place> sorted = new ArrayList<Place>(list);
		Collections.sort(sorted, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(a.location, point), distance(b.location, point));
			}
		});
		return sorted;
	}

	/** point 附近的地点：最近地点所在城市中，由近到远的前 10 个（第一个即最近地点） */
	public static List<Place> around(LatLng point) {
		List<Place> sorted = byDistance(all(), point);
		List<Place> list = new ArrayList<Place>();
		for (Place p : sorted) {
			if (p.city.equals(sorted.get(0).city) && list.size() < 10) {
				list.add(p);
			}
		}
		return list;
	}

	/** 两点间的直线距离，米 */
	public static double distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** 稍后在主线程执行，如真实 SDK 的回调 */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
