// Part of the server stand-in (see StandInServer): the pay server (billing), a plain stand-in.
// GET /api/pay/order?<order fields>&sign=<md5 of the URL before "&sign=" and the game's pay key>:
// it checks the sign and the card fields of a 畅唐一卡通 order (way_op "ctcard") and answers every
// order unpaid (card declined), unless a test's own call to setPaysForTest makes it pay.
package standin;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayApi implements StandInServer.Api {
	static final String HOST = "payapi.sdk-test.example";
	/** The stand-in game's pay key (paykey of its SDK config). */
	static final String PAY_KEY = "ddlt-pay-sign-key";

	private static volatile boolean paysForTest;
	private static final AtomicInteger orderNo = new AtomicInteger(1000);

	/** For tests only: whether the next orders are paid. */
	public static void setPaysForTest(boolean pays) {
		paysForTest = pays;
	}

	@Override
	public boolean handle(StandInServer.Request request) throws IOException, JSONException {
		if (!request.host.equals(HOST) || !request.path.equals("/api/pay/order")) {
			return false;
		}
		String query = request.exchange.getRequestURI().getRawQuery();
		int at = query == null ? -1 : query.lastIndexOf("&sign=");
		String signed = "http://" + request.header("Host") + request.path + "?"
				+ (at < 0 ? query : query.substring(0, at));
		if (at < 0 || !md5(signed + PAY_KEY).equals(request.query.get("sign"))) {
			request.replyJson(StandInServer.status(101, "签名错误", null));
		} else if (!"ctcard".equals(request.query.get("way_op"))) {
			request.replyJson(StandInServer.status(103, "不支持的支付方式", null));
		} else if (empty(request.query.get("card_no")) || empty(request.query.get("card_password"))
				|| empty(request.query.get("out_order_no")) || empty(request.query.get("price"))) {
			request.replyJson(StandInServer.status(102, "参数不完整", null));
		} else if (!paysForTest) {
			request.replyJson(StandInServer.status(201, "充值卡无效或余额不足", null));
		} else {
			JSONObject data = new JSONObject();
			data.put("out_order_no", request.query.get("out_order_no"));
			data.put("order_no", "CT" + orderNo.incrementAndGet());
			data.put("price", request.query.get("price"));
			request.replyJson(StandInServer.status(0, "支付成功", data));
		}
		return true;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
