package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Baidu map SDK's TextureMapView. It fetches no tiles and uses no network: its
 * only child view draws a light background and a dot in the centre.
 * After the first layout the map calls onMapLoaded.
 */
public class TextureMapView extends ViewGroup {

	private final BaiduMap map = new BaiduMap();
	private boolean laidOut;

	public TextureMapView(Context context) {
		this(context, null);
	}

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new Placeholder(context));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getChildAt(0).layout(0, 0, r - l, b - t);
		if (!laidOut) {
			laidOut = true;
			map.loaded();
		}
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** The placeholder picture. */
	private static class Placeholder extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Placeholder(Context context) {
			super(context);
			setBackgroundColor(0xFFEEF0E6);
			paint.setColor(0xFF3385FF);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float r = 6 * getResources().getDisplayMetrics().density;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		}
	}
}
