package org.cocos2dx.plugin;

import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.listener.IAgreeToBeInvitedCallback;
import com.ct108.tcysdk.listener.IInviteFriendCallback;

import java.util.HashMap;

/**
 * Correlates asynchronous friend-SDK requests with their replies: each request gets a per-kind
 * session string that keys its callback until the matching reply arrives.
 */
public class FriendWrapper {
    protected static String TAG = "FriendWrapper";

    private static FriendWrapper sInstance = null;
    private static long sInviteFriendSession = 0;
    private static long sAgreeToBeInvitedSession = 0;
    private static long sReceiveInvitationSession = 0;
    private static HashMap<String, IInviteFriendCallback> sMapInviteFriend = null;
    private static HashMap<String, IAgreeToBeInvitedCallback> sMapAgreeToBeInvited = null;
    private static HashMap<String, IAgreeToBeInvitedCallback> sMapReceiveInvitation = null;

    /**
     * Creates the instance and all three maps lazily, so every request or reply path must go
     * through here first or the maps are still null.
     */
    public static FriendWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new FriendWrapper();
        }

        if (sMapInviteFriend == null) {
            sMapInviteFriend = new HashMap<String, IInviteFriendCallback>();
        }

        if (sMapAgreeToBeInvited == null) {
            sMapAgreeToBeInvited = new HashMap<String, IAgreeToBeInvitedCallback>();
        }

        if (sMapReceiveInvitation == null) {
            sMapReceiveInvitation = new HashMap<String, IAgreeToBeInvitedCallback>();
        }

        return sInstance;
    }

    public void sdkInviteFriend(int userid, IInviteFriendCallback callback) {
        // The session is the counter's value before increment, so the first invite uses "0", the
        // next "1". The callback is stored before the SDK call in case the reply arrives
        // synchronously.
        String session = String.valueOf(sInviteFriendSession);
        sMapInviteFriend.put(session, callback);
        TcyFriendSDK.sdkInviteFriend(session, userid);
        sInviteFriendSession++;
    }

    public void sdkAgreeToBeInvited(PlayerInfo playerInfo, IAgreeToBeInvitedCallback callback) {
        String session = String.valueOf(sAgreeToBeInvitedSession);
        sMapAgreeToBeInvited.put(session, callback);
        TcyFriendSDK.sdkAgreeToBeInvited(session, playerInfo);
        sAgreeToBeInvitedSession++;
    }

    public void sdkReceiveInvitation(PlayerInfo playerInfo, IAgreeToBeInvitedCallback callback) {
        String session = String.valueOf(sReceiveInvitationSession);
        sMapReceiveInvitation.put(session, callback);
        TcyFriendSDK.sdkReceiveInvitation(session, playerInfo);
        sReceiveInvitationSession++;
    }

    /**
     * An unknown or already answered session is ignored. The entry is removed only after the
     * callback returns, so a throwing callback leaves it in the map.
     */
    public void onInviteFriendBack(String session, PlayerInfo playerInfo) {
        IInviteFriendCallback callback = sMapInviteFriend.get(session);
        if (callback != null) {
            callback.onInviteFriend(playerInfo);
            sMapInviteFriend.remove(session);
        }
    }

    public void onAgreeToBeInvitedBack(String session, int errorcode, String msg) {
        IAgreeToBeInvitedCallback callback = sMapAgreeToBeInvited.get(session);
        if (callback != null) {
            callback.onAgreeToBeInvited(errorcode, msg);
            sMapAgreeToBeInvited.remove(session);
        }
    }

    /**
     * Replies for received invitations reuse the agree callback type but are looked up only in
     * their own map, so equal session numbers across kinds never collide.
     */
    public void onReceiveInvitationBack(String session, int errorcode, String msg) {
        IAgreeToBeInvitedCallback callback = sMapReceiveInvitation.get(session);
        if (callback != null) {
            callback.onAgreeToBeInvited(errorcode, msg);
            sMapReceiveInvitation.remove(session);
        }
    }

    public String getSharedTitle()
    {
        return TcyFriendSDK.getSharedTitle();
    }

    public String getSharedUrl()
    {
        return TcyFriendSDK.getSharedUrl();
    }

    public String getSharedContent()
    {
        return TcyFriendSDK.getSharedContent();
    }

    public String getSharedGameName()
    {
        return TcyFriendSDK.getSharedGameName();
    }
}
