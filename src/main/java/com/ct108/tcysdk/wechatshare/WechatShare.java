/*
 * Shares text or a link to WeChat through ShareSDK, and can also open the WeChat app. Each public
 * entry point first calls checkApkExist for package com.tencent.mm, and shows a short toast and
 * returns if it is missing. The two share methods build a Platform.ShareParams from the game name
 * and content held by the CallFriendWrapper singleton. Moments gets plain text and friends get a
 * webpage link. Each then attaches the caller's listener to the chosen platform and calls share.
 * StartWechat skips ShareSDK and fires an explicit launcher intent instead.
 */
package com.ct108.tcysdk.wechatshare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.tools.CallFriendWrapper;
import com.ct108.tcysdk.tools.Tools;

public class WechatShare {
	/**
	 * Fetched once when the object is built and read on every share for the game name, the shared
	 * content and the url.
	 */
	private CallFriendWrapper callfriendwrapper = CallFriendWrapper.getInstance();
	public void showShareWechatMoments(Context context,PlatformActionListener platformActionListener){ 	
		if(!checkApkExist(context,"com.tencent.mm"))
		{
			Toast.makeText(context, "您未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		Platform.ShareParams data = new Platform.ShareParams();
		data.setTitle("好友推荐");
		// The moments text puts the signed-in user's id after a TCY prefix between "&&"
		// separators. For example, userid 123 gives "…&&同城游好友口令:TCY123&&" followed by the shared
		// content.
		StringBuffer sb = new StringBuffer();
		sb.append("复制这条信息，打开【");
		sb.append(callfriendwrapper.getSharedGameName());
		sb.append("】即可马上加我为好友!");
		sb.append("&&同城游好友口令:TCY");
		sb.append(GlobalData.getInstance().userid);
		sb.append("&&");
		sb.append(callfriendwrapper.getSharedContent());
		data.setText(sb.toString());
		data.setShareType(Platform.SHARE_TEXT);
		Platform plat = ShareSDK.getPlatform(context, WechatMoments.NAME);
		plat.setPlatformActionListener(platformActionListener);
		plat.share(data);
	}
	
	public  void showShareWechat(Context context,PlatformActionListener platformActionListener){
		if(!checkApkExist(context,"com.tencent.mm"))
		{
			Toast.makeText(context, "您未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		Platform.ShareParams data = new Platform.ShareParams();
		data.setTitle("玩"+callfriendwrapper.getSharedGameName());
		data.setText(callfriendwrapper.getSharedContent());
		// When Tools.isStringEmpty reports the wrapper's url as empty, a fixed portal address is
		// shared instead, so the webpage share always carries some link.
		if(Tools.isStringEmpty(callfriendwrapper.getShareUrl())){
			data.setUrl("http://m.gameportal.example/");
		}else{
			data.setUrl(callfriendwrapper.getShareUrl());
		}
		data.setShareType(Platform.SHARE_WEBPAGE);
		Platform plat = ShareSDK.getPlatform(context, Wechat.NAME);
		plat.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		plat.share(data);
	}
	
	public  boolean checkApkExist(Context context, String packageName) {  
        boolean result = false;  
        // A null or empty package name returns false without querying the package manager.
        if (null != packageName && !"".equals(packageName)) {			
            try {  
                // getApplicationInfo throws NameNotFoundException for an unknown package, which
                // turns into false. The flag also matches packages whose data was kept after
                // uninstall.
                context.getPackageManager().getApplicationInfo(  
                        packageName, PackageManager.GET_UNINSTALLED_PACKAGES);  
				result = true;
            } catch (PackageManager.NameNotFoundException e) {  
            	result = false;    
            }  
        }
        return result;  
    }  
	 public void StartWechat(Context context){
	    	if(!checkApkExist(context,"com.tencent.mm"))
			{
    		Toast.makeText(context, "您未安装微信", Toast.LENGTH_SHORT).show();
    		return ;
			}
	        Intent intent=new Intent();
	        // Explicit component that targets WeChat's launcher activity directly rather than
	        // resolving it through the main/launcher filters.
	        ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
	        intent.setAction(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        // Needed because context may not be an Activity, and starting an activity from a
	        // non-activity context without a new task fails.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setComponent(cmp);
	        
	        context.startActivity(intent);  
	    }
}
