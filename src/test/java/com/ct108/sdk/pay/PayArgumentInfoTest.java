/*
 * Checks the order URL that PayArgumentInfo builds for a card payment. The test fills a parameter
 * table and adds two card fields, then parses the URL's query back into a decoded map to check the
 * key each game value lands under. It then sends the URL, and a copy with the price changed, to
 * the pay server to show that the sign covers the price.
 */
package com.ct108.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ct108.sdk.Ct108Sdk;
import com.ct108.sdk.JniHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Scanner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayArgumentInfoTest {

	@BeforeClass
	public static void server() {
		// Runs once for the class: it loads the native library named game and starts StandInServer
		// so that the URLs under test get an answer.
		System.loadLibrary("game");
		StandInServer.start();
	}

	@Test
	public void orderUrlCarriesTheOrderAndASignThePayServerAccepts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Ct108Sdk.init(app);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("Out_Order_No", "o-9");
		params.put("Product_Price", "6");
		// The space and the ampersand must come back intact after decoding, so the URL has to
		// percent-encode them; a raw & would cut the value at the split below.
		params.put("Role_Name", "玩家 七&");
		// Passed already encoded: the decoded query gives a=b, which holds only if the value goes
		// into the URL as it is and is not encoded a second time.
		params.put("through_data", "a%3Db");
		PayArgumentInfo info = new PayArgumentInfo(app, "ctcard", params);
		info.AddExtArg("card_no", "80012345");
		info.AddExtArg("card_password", "666666");
		String url = info.getUrl();

		assertTrue(url, url.startsWith("http://payapi.sdk-test.example:1505/api/pay/order?"));
		Map<String, String> query = new HashMap<String, String>();
		// Splits the text after the first '?' on '&' and keeps anything after the first '=' inside
		// the value; a pair without '=' would throw here.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("ctcard", query.get("way_op"));
		assertEquals("o-9", query.get("out_order_no"));
		assertEquals("玩家 七&", query.get("user_name"));
		assertEquals("a=b", query.get("through_data"));
		assertEquals("1", query.get("exchange_id"));
		assertEquals(JniHelper.GetHardId(), query.get("mac_address"));
		assertEquals("80012345", query.get("card_no"));

		assertEquals("a valid sign reaches the card check", 201, statusOf(url));
		// replace changes every occurrence of price=6 but keeps the old sign, so the different
		// status shows that the altered price no longer matches what was signed.
		assertEquals(101, statusOf(url.replace("price=6", "price=1")));
	}

	private static int statusOf(String url) throws Exception {
		// The \A delimiter makes next() return the whole body as one token, and an empty body
		// would throw instead. Both resources close when the method returns.
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next()).getInt("StatusCode");
		}
	}
}
