/*
 * Data passes through here in two directions, and every call is queued with
 * PluginWrapper.runOnGLThread so the native method runs on the GL thread. Portrait results are
 * flattened from PortraitData into primitives and parallel arrays and sent with the plugin's class
 * name. Invitation requests are sent with the plugin object itself and the PlayerInfo fields
 * spread into arguments. No state is kept between calls; each method only captures its arguments
 * in a Runnable.
 */
package org.cocos2dx.plugin;

import android.util.SparseArray;

import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.data.struct.PortraitData;

/**
 * Hands the friend plugin's results and requests to the game's native side, on the GL thread as
 * plugin-x does. The native side knows the plugin by its class name and answers the three sdk*
 * requests later through the plugin's on*Back methods with the same session.
 */
public class TcyFriendWrapper {

    private static native void nativeOnGetSelfPortraitResult(String pluginName, String session, int code, String msg, int pendingAuditShow, int userId, int status, String portraitUrl);

    private static native void nativeOnGetPortraitByIDsResult(String pluginName, String session, int code, String msg, int pendingAuditShow, int[] userIds, int[] status, String[] portraitUrls);

    private static native void nativeSdkInviteFriend(InterfaceTcyFriend plugin, String session, int userId);

    private static native void nativeSdkAgreeToBeInvited(InterfaceTcyFriend plugin, String session, int roomId, int tableNo, int userId, String hostName, String extraInfo, int roomType);

    private static native void nativeSdkReceiveInvitation(InterfaceTcyFriend plugin, String session, int roomId, int tableNo, int userId, String hostName, String extraInfo, int roomType);

    private static String pluginName(InterfaceTcyFriend obj) {
        // Gives the class name in slash form, the form JNI uses for class lookup. For example,
        // a.b.Plugin becomes a/b/Plugin. A null plugin gives the empty string.
        return obj == null ? "" : obj.getClass().getName().replace('.', '/');
    }

    public static void onGetSelfPortraitResult(InterfaceTcyFriend obj, final String session, final int code, final String msg, final int pendingAuditShow, final PortraitData data) {
        final String name = pluginName(obj);
        PluginWrapper.runOnGLThread(new Runnable() {
            public void run() {
                // data is a captured reference, so its fields are read when the task runs on the
                // GL thread, not when this method is called.
                nativeOnGetSelfPortraitResult(name, session, code, msg, pendingAuditShow, data.userid, data.status, data.portraiturl);
            }
        });
    }

    public static void onGetfPortraitByIDsResult(InterfaceTcyFriend obj, final String session, final int code, final String msg, final int pendingAuditShow, final int[] userIds, SparseArray<PortraitData> data) {
        final String name = pluginName(obj);
        // The arrays are filled here on the caller's thread, so later changes to the SparseArray
        // do not reach the native side. userIds is passed on as the same array.
        final int[] status = new int[userIds.length];
        final String[] urls = new String[userIds.length];
        for (int i = 0; i < userIds.length; i++) {
            // A missing entry, or null data, leaves status -1 and a null address at that index.
            // For example, ids {5, 9} with only 5 present give status {s5, -1} and urls {u5,
            // null}.
            PortraitData portrait = data == null ? null : data.get(userIds[i]);
            status[i] = portrait == null ? -1 : portrait.status;
            urls[i] = portrait == null ? null : portrait.portraiturl;
        }
        PluginWrapper.runOnGLThread(new Runnable() {
            public void run() {
                nativeOnGetPortraitByIDsResult(name, session, code, msg, pendingAuditShow, userIds, status, urls);
            }
        });
    }

    /**
     * Passes the plugin object itself to native code, not its name.
     */
    public static void sdkInviteFriend(final InterfaceTcyFriend obj, final String session, final int userId) {
        PluginWrapper.runOnGLThread(new Runnable() {
            public void run() {
                nativeSdkInviteFriend(obj, session, userId);
            }
        });
    }

    public static void sdkAgreeToBeInvited(final InterfaceTcyFriend obj, final String session, final PlayerInfo info) {
        PluginWrapper.runOnGLThread(new Runnable() {
            public void run() {
                // PlayerInfo is unpacked on the GL thread in the native signature's order: room,
                // table, user, host name, extra info, room type. sdkReceiveInvitation below does
                // the same with its own native method.
                nativeSdkAgreeToBeInvited(obj, session, info.roomid, info.tableno, info.userid, info.hostname, info.extrainfo, info.roomtype);
            }
        });
    }

    public static void sdkReceiveInvitation(final InterfaceTcyFriend obj, final String session, final PlayerInfo info) {
        PluginWrapper.runOnGLThread(new Runnable() {
            public void run() {
                nativeSdkReceiveInvitation(obj, session, info.roomid, info.tableno, info.userid, info.hostname, info.extrainfo, info.roomtype);
            }
        });
    }
}
