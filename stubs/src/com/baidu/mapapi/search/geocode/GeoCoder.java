package com.baidu.mapapi.search.geocode;

import java.util.List;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PlaceTable.Place;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's GeoCoder, answering from PlaceTable's places; results go on
 * the main thread to the listener set at that time.
 */
public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Finds the first place in that city whose name or address and the given address (a leading
	 * city name does not count) contain one another.
	 */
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

	/** The address parts are the nearest place's; the nearby places are nearest first. */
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

	/** No callbacks after this. */
	public void destroy() {
		listener = null;
	}
}
