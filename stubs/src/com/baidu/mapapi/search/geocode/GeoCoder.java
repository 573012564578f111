package com.baidu.mapapi.search.geocode;

import java.util.List;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PlaceTable.Place;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * 替身：百度检索 SDK 的 GeoCoder，按 PlaceTable 的地点表回答；结果在主线程交给当时设置的监听。
 */
public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** 在该城市中找名称或地址与所给地址（开头的城市名不算）互相包含的第一个地点 */
	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		if (option.address != null && !option.address.isEmpty()) {
			for (Place p : PlaceTable.inCity(option.city)) {
				String q = PlaceTable.withoutCity(p, option.address);
				if (p.name.contains(q) || p.address.contains(q) || q.contains(p.name) || q.contains(p.address)) {
					result.error = SearchResult.ERRORNO.NO_ERROR;
					result.location = p.location;
					result.address = p.address;
					break;
				}
			}
		}
		PlaceTable.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** 地址组成取最近地点的，附近地点由近到远 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		if (option.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			List<Place> near = PlaceTable.around(option.location);
			Place p = near.get(0);
			result.location = option.location;
			result.addressDetail.city = p.city;
			result.addressDetail.district = p.district;
			result.addressDetail.street = p.street;
			result.addressDetail.streetNumber = p.streetNumber;
			for (Place n : near) {
				result.poiList.add(n.toPoi());
			}
		}
		PlaceTable.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** 之后不再回调 */
	public void destroy() {
		listener = null;
	}
}
