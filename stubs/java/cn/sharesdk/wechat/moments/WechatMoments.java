// Stand-in for ShareSDK's WeChat moments platform (not served by any registry): its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
