package com.baidu.mapapi.search.route;

/**
 * 替身：百度检索 SDK 的 BikingRoutePlanOption。
 */
public class BikingRoutePlanOption {

	PlanNode from;
	PlanNode to;

	public BikingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public BikingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
