package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's Poi (one place near the located point).
 */
public class Poi {

	private final String name;

	Poi(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
