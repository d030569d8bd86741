/*
 * Shows a user's portrait in an ImageView, always setting a default head image chosen by sex. It
 * dims offline users and asks the image loader for the real picture only when a URL exists and its
 * audit status allows it to be shown.
 */
package com.ct108.tcysdk.tools;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.uc108.ctimageloader.CtImageLoader;

public class PortraitHelper {

    // 加载头像时请求的图片大小
    private static String DEFAULTSIZE = "100-100";

    /**
     * Uses the signed-in user's global data, a null URL when no portrait data is loaded, approved
     * status and online state.
     */
    public static void showMyPortrait(ImageView icon) {
        PortraitHelper.showPortrait(icon,
                String.valueOf(GlobalData.getInstance().userid),
                GlobalData.getInstance().sex,
                GlobalData.getInstance().myPortraitData == null
                ? null
                : GlobalData.getInstance().myPortraitData.portraiturl,
                PortraitData.STATUS_AUDINGSUCCEED,
                FriendData.STATE_ONLINE);
    }

    @SuppressLint("NewApi")
	public static void showPortrait(final ImageView icon, String userid, int sex, String portraitUrl, int status, int state) {
    	// The default drawable is found by name, so sex 1 looks up "tcy_head_1"; a matching
    	// drawable must exist for each sex value passed in.
    	int resDefaultPortraitId = Tools.getIdByName(Tcysdk.getInstance().getTopContext(), "drawable", "tcy_head_" + sex);
        icon.setBackgroundDrawable(Tcysdk.getInstance().getTopContext().getResources().getDrawable(resDefaultPortraitId));
        if (state == FriendData.STATE_OFFLINE) {
        	icon.setAlpha(0.5f);
        } else {
        	icon.setAlpha(1.0f);
        }
        // The literal text "null" counts as no URL, as well as null and the empty string.
        if (portraitUrl == null || portraitUrl.equals("") || portraitUrl.equals("null")) {
        	return;
        }
        // A failed audit always hides the picture; when pending portraits are set to hidden,
        // anything not yet approved is hidden too, and the default head image stays.
        if (status == PortraitData.STATUS_AUDINGFAILED || 
        		(GlobalData.getInstance().PendingAuditShow == PortraitData.PEDINGAUDITHIDE && 
        		status != PortraitData.STATUS_AUDINGSUCCEED)) {
        	return;
        }
        // The user id is passed with the URL and the fixed size "100-100".
        CtImageLoader.getInstance().loadImage(userid, portraitUrl, DEFAULTSIZE, icon);
    }
}
