// Stand-in only (the real SDK has no such class): the data of the Baidu location and search
// stand-ins, read from baidu-places.tsv on the class path (each line: name, address, city,
// district, street, number, latitude, longitude, separated by tabs; lines starting with # are
// comments).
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

	/** The places in city; an empty city means any city, and "东莞" and "东莞市" count as one city. */
	public static List<Place> inCity(String city) {
		List<Place> list = new ArrayList<Place>();
		for (Place p : all()) {
			if (city == null || city.isEmpty() || p.city.startsWith(city) || city.startsWith(p.city)) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * Whether the name or address contains the keyword; the place's own city name at the start of
	 * the keyword does not count (the app searches for "东莞市鸿福").
	 */
	public static boolean matches(Place p, String keyword) {
		if (keyword == null) {
			return true;
		}
		String k = withoutCity(p, keyword);
		return p.name.contains(k) || p.address.contains(k);
	}

	/** Strips the place's city name ("东莞市" or "东莞") from the start of q. */
	public static String withoutCity(Place p, String q) {
		String city = p.city.endsWith("市") ? p.city.substring(0, p.city.length() - 1) : p.city;
		return q.startsWith(p.city) ? q.substring(p.city.length()) : q.startsWith(city) ? q.substring(city.length()) : q;
	}

	/** Sorted by distance to point, nearest first. */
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

	/**
	 * The places near point: the first 10 in the nearest place's city, nearest first (the first is
	 * the nearest place).
	 */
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

	/** The straight-line distance between two points, in metres. */
	public static double distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Runs later on the main thread, like the real SDK's callbacks. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
