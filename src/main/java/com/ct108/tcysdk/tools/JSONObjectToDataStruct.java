package com.ct108.tcysdk.tools;

import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.ct108.tcysdk.data.struct.PositionData;
import com.ct108.tcysdk.data.struct.RecentlyGameData;
import com.ct108.tcysdk.data.struct.SearchUserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each converter returns a new object even when parsing fails; fields after the first missing or
 * mistyped key keep their defaults.
 */
public class JSONObjectToDataStruct {

    public static PositionData toPositionData(JSONObject jo) {
        PositionData pd = new PositionData();
        try {
            pd.PortraitUrl = Tools.getStringFromJason(jo, "PortraitUrl");
            pd.CityCode = Tools.getStringFromJason(jo, "CityCode");
            pd.DistrictCode = Tools.getStringFromJason(jo, "DistrictCode");
            // getDouble and getInt throw when the key is absent, which stops filling the rest of
            // the object.
            pd.Latitude = jo.getDouble("Latitude");
            pd.Longitude = jo.getDouble("Longitude");
            pd.ProvinceCode = Tools.getStringFromJason(jo, "ProvinceCode");
            pd.Sex = jo.getInt("Sex");
            pd.UpdateTimestamp = jo.getLong("UpdateTimestamp");
            pd.UserID = jo.getInt("UserID");
            pd.UserName = Tools.getStringFromJason(jo, "UserName");
            pd.ProvinceName = Tools.getStringFromJason(jo, "ProvinceName");
            pd.CityName = Tools.getStringFromJason(jo, "CityName");
            pd.DistrictName = Tools.getStringFromJason(jo, "DistrictName");
            pd.Township = Tools.getStringFromJason(jo, "Township");
            pd.Building = Tools.getStringFromJason(jo, "Building");
            pd.Street = Tools.getStringFromJason(jo, "Street");

            // Distance is optional; without it the field keeps its default.
            if (jo.has("Distance")) {
                pd.Distance = jo.getInt("Distance");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pd;
    }

    public static PortraitData toPortraitData(JSONObject jo) {
        PortraitData pd = new PortraitData();
        try {
            // UserID is read first, so a missing UserID leaves every field at its default.
            pd.userid = jo.getInt("UserID");
            pd.portraitkey = Tools.getStringFromJason(jo, "PortraitKey");
            pd.status = jo.getInt("Status");
            pd.updatetimestamp = jo.getLong("UpdateTimestamp");
            pd.fromappid = jo.getInt("FromAppID");
            pd.portraiturl = Tools.getStringFromJason(jo, "PortraitUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pd;
    }

    public static SearchUserData toUserDataBySearch(JSONObject jo) {
        SearchUserData ud = new SearchUserData();
        try {
            ud.PortraitUrl = Tools.getStringFromJason(jo, "PortraitUrl");
            ud.FriendId = Tools.getStringFromJason(jo, "FriendId");
            ud.FriendName = Tools.getStringFromJason(jo, "FriendName");
            ud.Remark = Tools.getStringFromJason(jo, "Remark");
            ud.Sex = jo.getInt("Sex");
            ud.State = jo.getInt("State");
            ud.OnAppName = Tools.getStringFromJason(jo, "OnAppName");
            // IsFriend must be a JSON boolean or a string convertible to one, otherwise the
            // remaining PortraitStatus is skipped.
            ud.IsFriend = jo.getBoolean("IsFriend");
            ud.PortraitStatus = jo.getInt("PortraitStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ud;
    }

    public static InviteFriendData toInviteFriendData(JSONObject jo) {
        InviteFriendData ifd = new InviteFriendData();
        try {
            ifd.PortraitUrl = Tools.getStringFromJason(jo, "PortraitUrl");
            ifd.FriendId = Tools.getStringFromJason(jo, "FriendId");
            ifd.FriendName = Tools.getStringFromJason(jo, "FriendName");
            // State is a string here, unlike the int State in the search and friend converters.
            ifd.State = Tools.getStringFromJason(jo, "State");
            ifd.Source = Tools.getStringFromJason(jo, "Source");
            ifd.FromAppId = Tools.getStringFromJason(jo, "FromAppId");
            ifd.Sex = jo.getInt("Sex");
            ifd.CreateTime = Tools.getStringFromJason(jo, "CreateTime");
            ifd.SourceName = Tools.getStringFromJason(jo, "SourceName");
            ifd.InviteInfo = Tools.getStringFromJason(jo, "InviteInfo");
            ifd.PortraitStatus = jo.getInt("PortraitStatus");
            ifd.FromAppName = Tools.getStringFromJason(jo, "FromAppName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ifd;
    }

    public static FriendData toFriendData(JSONObject jo) {
        FriendData fd = new FriendData();
        try {
            fd.PortraitUrl = Tools.getStringFromJason(jo, "PortraitUrl");
            fd.FriendId = Tools.getStringFromJason(jo, "FriendId");
            fd.FriendName = Tools.getStringFromJason(jo, "FriendName");
            fd.Remark = Tools.getStringFromJason(jo, "Remark");
            fd.Source = Tools.getStringFromJason(jo, "Source");
            fd.FromAppId = Tools.getStringFromJason(jo, "FromAppId");
            fd.Sex = jo.getInt("Sex");
            fd.OnAppName = Tools.getStringFromJason(jo, "OnAppName");
            fd.SourceName = Tools.getStringFromJason(jo, "SourceName");
            fd.AddState = jo.getBoolean("AddState");
            fd.State = jo.getInt("State");
            fd.PortraitStatus = jo.getInt("PortraitStatus");
            // The JSON key "DeleteState" fills isDeleted.
            fd.isDeleted = jo.getBoolean("DeleteState");
            fd.FromAppName = Tools.getStringFromJason(jo, "FromAppName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fd;
    }

    public static RecentlyGameData toRecentlyGameData(JSONObject jo) {
        RecentlyGameData rgd = new RecentlyGameData();
        try {
            // GID is read first, so a missing GID leaves every field at its default.
            rgd.GID = jo.getInt("GID");
            rgd.Gcode = Tools.getStringFromJason(jo, "Gcode");
            rgd.GName = Tools.getStringFromJason(jo, "GName");
            rgd.Win = jo.getInt("Win");
            rgd.Loss = jo.getInt("Loss");
            rgd.Standoff = jo.getInt("Standoff");
            rgd.Lname = Tools.getStringFromJason(jo, "Lname");
            rgd.Score = jo.getInt("Score");
            rgd.Deposit = jo.getInt("Deposit");
            rgd.GType = jo.getInt("GType");
            rgd.TreasureLevel = Tools.getStringFromJason(jo, "TreasureLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rgd;
    }
}
