package com.lorlania.paotui.address;

import android.webkit.WebView;
import android.widget.ListView;

import com.lorlania.paotui.AppTestBase;
import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.NearbyActivity;
import com.lorlania.paotui.activity.NewAddressActivity;
import com.lorlania.paotui.activity.weburlView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lorlania.paotui.address.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearbyTest extends AppTestBase {

	@Test
	public void searchesInTheChosenCityAndKeepsTheHistory() throws Exception {
		signedIn(server);
		NewAddressActivity picker = picker("4");
		waitForText(picker, R.id.tv_address, "鸿福广场");
		click(picker, R.id.et_shuosuo);
		NearbyActivity s = next(picker, NearbyActivity.class);
		assertEquals("东莞市", text(s, R.id.tv_title));

		click(s, R.id.tv_title);
		weburlView cities = next(s, weburlView.class);
		WebView web = cities.findViewById(R.id.web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("curCity=东莞市"));
		String page;
		try (InputStream in = new java.net.URL(new URI(url).toASCIIString()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"(okcity:[^\"]*)\">广州市<").matcher(page);
		assertTrue(page, link.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		back(s, cities);
		assertEquals("广州市", text(s, R.id.tv_title));

		type(s, R.id.ce_chazhao, "花园");
		ShadowLooper.idleMainLooper();
		ListView list = s.findViewById(R.id.list_chazhao);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		back(picker, s);
		assertEquals("珠江新城花园", text(picker, R.id.tv_address));
		assertEquals("天河区花城大道18号", text(picker, R.id.tv_address_detail));

		click(picker, R.id.et_shuosuo);
		NearbyActivity again = next(picker, NearbyActivity.class);
		assertEquals("珠江新城花园", text(row(again.findViewById(R.id.list_chazhao), 0), R.id.tv_name));
	}
}
