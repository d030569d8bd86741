/*
 * Static helpers for the SDK's UI and data: resource ids looked up by name through reflection on
 * the app's R classes, dialogs that follow the top activity's fullscreen flag, density and bitmap
 * scaling, great-circle distance, friend and conversation sorting and filtering, and small string
 * and JSON helpers. Several helpers read the Tcysdk singleton's top or base context and fall back
 * to a default when it is null. The friend sort chains comparator, isFirstWordSpecial and
 * wordcomparaor. hasNewMessage first filters conversations through deleteIsNotFriendConversation,
 * which can delete empty conversations as a side effect.
 */
package com.ct108.tcysdk.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.sns.SnsBase;
import com.beldaro.chat.BeldaRoConversation;
import com.beldaro.chat.model.ChatMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
@SuppressLint("DefaultLocale")
public class Tools {
    private static final int EQ = 0;
    private static final int LOW = 1;
    private static final int HING = -1;

    /**
     * Loads the nested class packageName.R$className and reads its static int field, e.g.
     * className "layout" and name "main" reads R.layout.main; any failure, such as a missing class
     * or field, is printed and yields 0.
     */
    public static int getIdByName(Context context, String className, String name) {
        int id = 0;

        try {
            String packageName = context.getPackageName();
            Class<?> r = Class.forName(packageName + ".R$" + className);
            if (r != null) {
                Field field = r.getField(name);
                id = field.getInt(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static Dialog createAlertDialog(Context context, View view) {
        return createAlertDialog(context, view, false);
    }

    /**
     * A normal dialog clears its decor padding, stretches its window to match parent and copies
     * the top activity's fullscreen flag; a loading dialog keeps the theme's size and cannot be
     * dismissed with back. Neither closes on an outside touch.
     */
    public static Dialog createAlertDialog(Context context, View view, boolean isloadingdialog) {

        int style = getIdByName(context, "style", "TcysdkDialogTheme");
        Dialog alertDialog = new Dialog(context, style);

        if (!isloadingdialog) {
            Window win = alertDialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(lp);

            if ((Tools.getIsFullScreen(Tcysdk.getInstance().getTopContext()))) {
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            alertDialog.setCancelable(false);
        }

        alertDialog.setContentView(view);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 7 dip at
     * density 1.5 is 10.5, plus 0.5 gives 11.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    private final static double EARTH_RADIUS = 6378137.0;

    //弧度转换
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Haversine distance on a sphere of EARTH_RADIUS metres, so the result is in metres; inputs
     * are degrees. Two points one degree of latitude apart on one meridian give about 111319.4908.
     */
    public static double GetDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double radLat1 = rad(latitude1);
        double radLat2 = rad(latitude2);
        double a = radLat1 - radLat2;
        double b = rad(longitude1) - rad(longitude2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Keeps four decimal places.
        s = Math.round(s * 10000d) / 10000d;
        return s;
    }

    //当前Activity是否是全屏状态
    public static boolean getIsFullScreen(Context context) {
        boolean isfullscreen = true;

        if (context != null) {
            Activity currentactivity = (Activity) context;
            int curflag = currentactivity.getWindow().getAttributes().flags;

            isfullscreen = (curflag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN ? true : false;
        }

        return isfullscreen;
    }

    //显示时进行排序
    @SuppressLint("DefaultLocale")
    public static int comparator(FriendData userdata1, FriendData userdata2) {
        String remark1 = (Tools.isStringEmpty(userdata1.Remark)) ? userdata1.FriendName : userdata1.Remark;
        String remark2 = (Tools.isStringEmpty(userdata2.Remark)) ? userdata2.FriendName : userdata2.Remark;

        String friendspellstr1 = GetFirstWord.getSpell(remark1, false).toLowerCase();
        String friendspellstr2 = GetFirstWord.getSpell(remark2, false).toLowerCase();

        if (userdata1.State - userdata2.State != 0) {
            return userdata2.State - userdata1.State;
        } else {
            if (isFirstWordSpecial(remark1) && !isFirstWordSpecial(remark2)) {
                return 1;
            } else if (isFirstWordSpecial(remark2) && !isFirstWordSpecial(remark1)) {
                return -1;
            } else {
                return Tools.wordcomparaor(friendspellstr1, friendspellstr2);
            }
        }
    }

    /**
     * The first differing character over the shorter length decides, numerically when both are
     * digits, by char code otherwise. If one string is a prefix of the other the shorter sorts
     * first, e.g. "ab" against "abc" gives -1; equal strings give 0.
     */
    private static int wordcomparaor(String friendspellstr1, String friendspellstr2) {
        int i = 0;
        int length = 0;
        int res = 0;

        if (friendspellstr1.length() < friendspellstr2.length()) {
            length = friendspellstr1.length();
            res = -1;
        } else if (friendspellstr1.length() > friendspellstr2.length()) {
            length = friendspellstr2.length();
            res = 1;
        } else {
            length = friendspellstr2.length();
            res = 0;
        }

        for (; i < length; i++) {
            String str1 = friendspellstr1.substring(i, i + 1);
            String str2 = friendspellstr2.substring(i, i + 1);
            if (TestString.isNumeric(str1) && TestString.isNumeric(str2)) {
                if (Integer.parseInt(str1) != Integer.parseInt(str2)) {
                    res = Integer.parseInt(str1) - Integer.parseInt(str2);
                    return res;
                }
            } else if (str1.charAt(0) > str2.charAt(0)) {
                return 1;
            } else if (str1.charAt(0) < str2.charAt(0)) {
                return -1;
            }
        }

        if (i != length) {
            res = 0;
        }
        return res;
    }

    private static boolean isFirstWordSpecial(String str) {
        String stroffirst = str.substring(0, 1);
        return (!TestString.isChinese(stroffirst) && !TestString.isWord(stroffirst)) ? true : false;
    }

    public static void sortFriendList(ArrayList<FriendData> userData) {
        if (userData != null) {
            Comparator<FriendData> comparator = new Comparator<FriendData>() {
                @Override
                public int compare(FriendData o1, FriendData o2) {
                    return Tools.comparator(o1, o2);
                }

            };

            Collections.sort(userData, comparator);
        }
    }

    /**
     * The literal text "null" also counts as empty.
     */
    public static boolean isStringEmpty(String str) {
        return (str == null || str.equals("") || str.equals("null")) ? true : false;
    }

    /**
     * Any state other than MEDIA_MOUNTED, including a read-only mount, returns false.
     */
    public static boolean isExitsSdcard() {
        String state = Environment.getExternalStorageState();

        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Scales uniformly by the larger of 160/width and 160/height, so the shorter side becomes 160
     * px: 320x640 gives factors 0.5 and 0.25, picks 0.5 and yields 160x320. Smaller bitmaps are
     * enlarged the same way.
     */
    public static Bitmap zoomImageToSmallSize(Bitmap bigbitmap) {
        float tempwidth = bigbitmap.getWidth();
        float tempheight = bigbitmap.getHeight();
        Matrix matrix = new Matrix();

        float scalewidth = 160 / tempwidth;
        float scaleheight = 160 / tempheight;

        float scaletmp = 0;
        if (scalewidth > scaleheight) {
            scaletmp = scalewidth;
        } else {
            scaletmp = scaleheight;
        }

        matrix.postScale(scaletmp, scaletmp);

        return Bitmap.createBitmap(bigbitmap, 0, 0, (int) tempwidth, (int) tempheight, matrix, true);
    }

    /**
     * Same rule against the display size, so the image covers the screen both ways: 1000x1000 on
     * 1080x1920 gives 1.08 and 1.92, picks 1.92 and yields 1920x1920.
     */
    public static Bitmap zoomImageToScreenSize(Activity activity, Bitmap bigbitmap) {
        float tempwidth = bigbitmap.getWidth();
        float tempheight = bigbitmap.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenwidth = dm.widthPixels;
        int screenheight = dm.heightPixels;

        float scalewidth = screenwidth / tempwidth;

        float scaleheight = screenheight / tempheight;
        Matrix matrix = new Matrix();
        float scaletmp = 0;
        if (scalewidth > scaleheight) {
            scaletmp = scalewidth;
        } else {
            scaletmp = scaleheight;
        }
        matrix.postScale(scaletmp, scaletmp);
        return Bitmap.createBitmap(bigbitmap, 0, 0, (int) tempwidth, (int) tempheight, matrix, true);
    }

    /**
     * Sorts in place by each conversation's last message time, newest first.
     */
    public static void sortConversationByLastChatTime(List<BeldaRoConversation> conversationList) {
        if (conversationList != null) {
            Collections.sort(conversationList, new Comparator<BeldaRoConversation>() {
                @Override
                public int compare(BeldaRoConversation conversation1, BeldaRoConversation conversation2) {
                    return compareConversation(conversation1, conversation2);
                }

                private int compareConversation(BeldaRoConversation conversation1, BeldaRoConversation conversation2) {
                    ChatMessage message1 = conversation1.getMessages().get(conversation1.getMessages().size() - 1);
                    ChatMessage message2 = conversation2.getMessages().get(conversation2.getMessages().size() - 1);
                    return message1.getMsgTime() == message2.getMsgTime() ? 0 : (message1.getMsgTime() > message2.getMsgTime() ? -1 : 1);
                }
            });
        }
    }

    /**
     * With no top context the result is true, so subStringText then uses the landscape limit.
     */
    public static boolean isLandScape() {
        Context mContext = Tcysdk.getInstance().getTopContext();
        return mContext == null || mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A 20-character string in portrait becomes its first 14 characters plus "..."; text at or
     * under the limit is returned as is.
     */
    public static String subStringText(String sourceText) {
        int maxlength = isLandScape() ? 30 : 14;
        return sourceText.length() > maxlength ? sourceText.substring(0, maxlength) + "..." : sourceText;
    }

    /**
     * Removes from the given list itself every conversation whose name, after its first two
     * characters, does not parse as an int or is not a friend's id; returns that same list, or
     * null for null input.
     */
    public static List<BeldaRoConversation> deleteIsNotFriendConversation(List<BeldaRoConversation> conversations) {
        if (conversations != null) {
            // Removals are applied after the loop so the indexes stay valid while iterating.
            List<BeldaRoConversation> deletelist = new ArrayList<BeldaRoConversation>();

            for (int i = 0; i < conversations.size(); i++) {
                try {
                    int targetuserid = Integer.parseInt(conversations.get(i).getConversationName().substring(2));

                    if (!Tcysdk.getInstance().isFriend(targetuserid)) {
                        deletelist.add(conversations.get(i));
                    }
                } catch (Exception e) {
                    deletelist.add(conversations.get(i));
                    LogTcy.LogE("deleteIsNotFriendConversation", e);
                }

                // Conversations with no messages are deleted through deleteConversation even for
                // friends, yet stay in the returned list unless collected above.
                if (conversations.get(i).getMsgCount() <= 0) {
                    conversations.get(i).deleteConversation();
                }
            }

            for (int i = 0; i < deletelist.size(); i++) {
                conversations.remove(deletelist.get(i));
            }

            return conversations;
        }

        return null;
    }

    /**
     * True when any remaining conversation has unread messages or is named "ct" plus an id in
     * addedFriendIDList.
     */
    public static boolean hasNewMessage() {
        List<BeldaRoConversation> conversationList = SnsBase.getInstance().getAllConversation();
        conversationList = Tools.deleteIsNotFriendConversation(conversationList);
        if (conversationList != null) {
            for (int i = 0; i < conversationList.size(); i++) {
                if (conversationList.get(i).getUnreadMsgCount() > 0) {
                    return true;
                }

                for (int j = 0; j < GlobalData.getInstance().addedFriendIDList.size(); j++) {
                    if (conversationList.get(i).getConversationName().equals(("ct" + GlobalData.getInstance().addedFriendIDList.get(j)))) {
                        return true;
                    }
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Uses the base context, not the top one.
     */
    public static String getPackageName() {
        String packageName = null;
        Context context = Tcysdk.getInstance().getContext();
        if (context != null) {
            try {
                packageName = context.getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return packageName;
    }

    /**
     * A missing key, a JSON null or a failing getString all give "".
     */
    public static String getStringFromJson(JSONObject jo, String key) {
        String value = "";

        if (!jo.has(key)) {
            return value;
        } else if (jo.isNull(key)) {
            return value;
        }

        try {
            value = jo.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }
}
