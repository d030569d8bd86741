package com.ct108.sdk.pay.ui;

/**
 * 支付界面的提示：与用户中心的Ct108Toast是同一个（makeText(Context, CharSequence, int)）
 */
public class Ct108Toast extends com.ct108.usersdk.tools.Ct108Toast {
}
