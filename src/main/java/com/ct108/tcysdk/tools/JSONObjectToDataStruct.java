/*
 * Converts server JSON objects into the SDK's data structs, with one static method per struct and
 * no shared state. Each method creates a new struct and copies fields by key, using
 * Tools.getStringFromJson for strings and the org.json typed getters for numbers and booleans. A
 * JSONException is printed and swallowed. The first getter that throws ends the copying: fields
 * set before it keep their values, later fields keep their defaults, and the partly filled object
 * is still returned, never null. Key names are case-sensitive and differ between structs, such as
 * "UserID" here and "FriendId" elsewhere.
 */
package com.ct108.tcysdk.tools;

import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.ct108.tcysdk.data.struct.PositionData;
import com.ct108.tcysdk.data.struct.RecentlyGameData;
import com.ct108.tcysdk.data.struct.SearchUserData;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectToDataStruct {

    /**
     * Every key except "Distance" is required for a full copy. A missing "Latitude" leaves every
     * field from there on at its default.
     */
    public static PositionData toPositionData(JSONObject jo) {
        PositionData pd = new PositionData();
        try {
            pd.PortraitUrl = Tools.getStringFromJson(jo, "PortraitUrl");
            pd.CityCode = Tools.getStringFromJson(jo, "CityCode");
            pd.DistrictCode = Tools.getStringFromJson(jo, "DistrictCode");
            pd.Latitude = jo.getDouble("Latitude");
            pd.Longitude = jo.getDouble("Longitude");
            pd.ProvinceCode = Tools.getStringFromJson(jo, "ProvinceCode");
            pd.Sex = jo.getInt("Sex");
            pd.UpdateTimestamp = jo.getLong("UpdateTimestamp");
            pd.UserID = jo.getInt("UserID");
            pd.UserName = Tools.getStringFromJson(jo, "UserName");
            pd.ProvinceName = Tools.getStringFromJson(jo, "ProvinceName");
            pd.CityName = Tools.getStringFromJson(jo, "CityName");
            pd.DistrictName = Tools.getStringFromJson(jo, "DistrictName");
            pd.Township = Tools.getStringFromJson(jo, "Township");
            pd.Building = Tools.getStringFromJson(jo, "Building");
            pd.Street = Tools.getStringFromJson(jo, "Street");

            // Distance is optional; when it is absent the field keeps its default and no exception
            // is raised.
            if (jo.has("Distance")) {
                pd.Distance = jo.getInt("Distance");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pd;
    }

    /**
     * UserID is read first, so a missing UserID leaves every other field unset.
     */
    public static PortraitData toPortraitData(JSONObject jo) {
        PortraitData pd = new PortraitData();
        try {
            pd.userid = jo.getInt("UserID");
            pd.portraitkey = Tools.getStringFromJson(jo, "PortraitKey");
            pd.status = jo.getInt("Status");
            pd.updatetimestamp = jo.getLong("UpdateTimestamp");
            pd.fromappid = jo.getInt("FromAppID");
            pd.portraiturl = Tools.getStringFromJson(jo, "PortraitUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pd;
    }

    /**
     * Types are strict: IsFriend must be a JSON boolean or a string that org.json accepts as one,
     * and Sex, State and PortraitStatus must convert to int.
     */
    public static SearchUserData toUserDataBySearch(JSONObject jo) {
        SearchUserData ud = new SearchUserData();
        try {
            ud.PortraitUrl = Tools.getStringFromJson(jo, "PortraitUrl");
            ud.FriendId = Tools.getStringFromJson(jo, "FriendId");
            ud.FriendName = Tools.getStringFromJson(jo, "FriendName");
            ud.Remark = Tools.getStringFromJson(jo, "Remark");
            ud.Sex = jo.getInt("Sex");
            ud.State = jo.getInt("State");
            ud.OnAppName = Tools.getStringFromJson(jo, "OnAppName");
            ud.IsFriend = jo.getBoolean("IsFriend");
            ud.PortraitStatus = jo.getInt("PortraitStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ud;
    }

    /**
     * Unlike FriendData, State here is read as a string, while Sex and PortraitStatus are read as
     * ints.
     */
    public static InviteFriendData toInviteFriendData(JSONObject jo) {
        InviteFriendData ifd = new InviteFriendData();
        try {
            ifd.PortraitUrl = Tools.getStringFromJson(jo, "PortraitUrl");
            ifd.FriendId = Tools.getStringFromJson(jo, "FriendId");
            ifd.FriendName = Tools.getStringFromJson(jo, "FriendName");
            ifd.State = Tools.getStringFromJson(jo, "State");
            ifd.Source = Tools.getStringFromJson(jo, "Source");
            ifd.FromAppId = Tools.getStringFromJson(jo, "FromAppId");
            ifd.Sex = jo.getInt("Sex");
            ifd.CreateTime = Tools.getStringFromJson(jo, "CreateTime");
            ifd.SourceName = Tools.getStringFromJson(jo, "SourceName");
            ifd.InviteInfo = Tools.getStringFromJson(jo, "InviteInfo");
            ifd.PortraitStatus = jo.getInt("PortraitStatus");
            ifd.FromAppName = Tools.getStringFromJson(jo, "FromAppName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ifd;
    }

    /**
     * The key "DeleteState" fills isDeleted, and "AddState" must be a boolean.
     */
    public static FriendData toFriendData(JSONObject jo) {
        FriendData fd = new FriendData();
        try {
            fd.PortraitUrl = Tools.getStringFromJson(jo, "PortraitUrl");
            fd.FriendId = Tools.getStringFromJson(jo, "FriendId");
            fd.FriendName = Tools.getStringFromJson(jo, "FriendName");
            fd.Remark = Tools.getStringFromJson(jo, "Remark");
            fd.Source = Tools.getStringFromJson(jo, "Source");
            fd.FromAppId = Tools.getStringFromJson(jo, "FromAppId");
            fd.Sex = jo.getInt("Sex");
            fd.OnAppName = Tools.getStringFromJson(jo, "OnAppName");
            fd.SourceName = Tools.getStringFromJson(jo, "SourceName");
            fd.AddState = jo.getBoolean("AddState");
            fd.State = jo.getInt("State");
            fd.PortraitStatus = jo.getInt("PortraitStatus");
            // The key name differs from the field name, so search for "DeleteState" when tracing
            // this value.
            fd.isDeleted = jo.getBoolean("DeleteState");
            fd.FromAppName = Tools.getStringFromJson(jo, "FromAppName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fd;
    }

    /**
     * Win, Loss, Standoff, Score, Deposit and GType are read as ints; a value too large for an
     * int, or a non-numeric value, stops the copy.
     */
    public static RecentlyGameData toRecentlyGameData(JSONObject jo) {
        RecentlyGameData rgd = new RecentlyGameData();
        try {
            rgd.GID = jo.getInt("GID");
            rgd.Gcode = Tools.getStringFromJson(jo, "Gcode");
            rgd.GName = Tools.getStringFromJson(jo, "GName");
            rgd.Win = jo.getInt("Win");
            rgd.Loss = jo.getInt("Loss");
            rgd.Standoff = jo.getInt("Standoff");
            rgd.Lname = Tools.getStringFromJson(jo, "Lname");
            rgd.Score = jo.getInt("Score");
            rgd.Deposit = jo.getInt("Deposit");
            rgd.GType = jo.getInt("GType");
            rgd.TreasureLevel = Tools.getStringFromJson(jo, "TreasureLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rgd;
    }
}
