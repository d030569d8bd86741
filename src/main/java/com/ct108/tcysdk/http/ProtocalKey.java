/*
 * Holds string constants that name JSON fields in backend replies and keys in the maps passed to
 * callbacks. JsonParseUtils reads reply fields by these names. Some constants, such as FriendData,
 * Count and RecentlyGameInfo, serve there only as map keys. Several pairs differ only in letter
 * case and so name distinct keys.
 */
package com.ct108.tcysdk.http;

/**
 * 协议中定义的Key
 */
public class ProtocalKey {
    /** 后台接口返回的数据状态码Key */
    public static final String StatusCode = "StatusCode";

    /** 后台接口返回的数据消息Key */
    public static final String Message = "Message";

    /** 后台接口返回的数据体Key */
    public static final String Data = "Data";

    public static final String Authorization = "Authorization";

    public static final String AccessToken = "AccessToken";

    /**
     * Differs from FromAppID only in case, so the two match different keys.
     */
    public static final String FromAppId = "FromAppId";

    /** 后台接口返回的真实数据体中的表   */
    public static final String Tab = "Tab";

    /** 查询用户ID列表  */
    public static final String UserIDs = "UserIDs";

    /** 用户ID  */
    public static final String UserID = "UserID";

    /** 用戶名 */
    public static final String UserName = "UserName";

    /** 头像上传标示  */
    public static final String PortraitKey = "PortraitKey";

    public static final String PortraitStatus = "PortraitStatus";

    /** 街，路 */
    public static final String Street = "Street";

    /** 市（县） */
    public static final String Township = "Township";

    /** 小区 */
    public static final String Building = "Building";

    /** 省名字  */
    public static final String ProvinceName = "ProvinceName";

    /** 省编码  */
    public static final String ProvinceCode = "ProvinceCode";

    /** 城市名字  */
    public static final String CityName = "CityName";

    /** 城市编码  */
    public static final String CityCode = "CityCode";

    /** 区名  */
    public static final String DistrictName = "DistrictName";

    /** 区编码  */
    public static final String DistrictCode = "DistrictCode";

    /** 经度  */
    public static final String Longitude = "Longitude";

    /** 纬度  */
    public static final String Latitude = "Latitude";

    public static final String PageIndex = "PageIndex";

    public static final String PageSize = "PageSize";

    /**
     * Read from the nearby-search Data object and copied raw into the callback map.
     */
    public static final String RecordCount = "RecordCount";

    /** 后台上传头像接口传回来的真实数据中的更新时间戳  */
    public static final String UpdateTimestamp = "UpdateTimestamp";

    /** 后台上传头像接口传回来的真实数据中的头像key值  */
    public static final String PortraitUrl = "PortraitUrl";

    public static final String RemoteUrl = "RemoteUrl";

    public static final String LocalUrl = "LocalUrl";

    /**
     * Read in both portrait parsers and copied unconverted, so callers may receive
     * JSONObject.NULL.
     */
    public static final String PendingAuditShow = "PendingAuditShow";

    /** 用户头像（包括验证中）的信息返回数据  */
    public static final String UserPortraitInfo = "UserPortraitInfo";
    
    /**
     * Used both as the JSON array field and as the map key for a SparseArray of portraits keyed by
     * user id.
     */
    public static final String UserPortraitInfos = "UserPortraitInfos";

    /** 返回对象所代表的类名  */
    public static final String SerializableClass = "SerializableClass";

    /**
     * Serves only as a map key for the search result list; the reply's array sits directly under
     * Data.
     */
    public static final String UserDataBySearch = "UserDataBySearch";

    /**
     * Names both the reply field and the map key for the single PositionData.
     */
    public static final String UserPoiInfo = "UserPoiInfo";

    /**
     * Names both the reply array and the map key for the list of PositionData.
     */
    public static final String UserPoiResultList = "UserPoiResultList";

    /**
     * Read as an int for each entry of the state list and passed to GlobalDataOperator.
     */
    public static final String State = "State";

    public static final String OnAppName = "OnAppName";

    public static final String key = "key";

    public static final String DialogString = "DialogString";

    public static final String FriendId = "FriendId";

    public static final String FriendName = "FriendName";

    public static final String receviceid = "receviceid";

    /**
     * Serves only as a map key for the friend parsed from an invite reply's Data.
     */
    public static final String FriendData = "FriendData";

    /**
     * The constant's name is lower-camel case, but the value starts with a capital.
     */
    public static final String isFriend = "IsFriend";

    /**
     * Distinct from InviteInfo, whose value differs only in case.
     */
    public static final String inviteinfo = "inviteinfo";

    /**
     * Success flag of the recent-game reply, checked for the value 1 rather than 0.
     */
    public static final String Status = "Status";

    public static final String Score = "Score";

    public static final String Areatype = "Areatype";

    public static final String Distance = "Distance";

    public static final String Days = "Days";

    public static final String Win = "Win";

    public static final String Standoff = "Standoff";

    public static final String Loss = "Loss";

    public static final String GID = "GID";

    public static final String GType = "GType";

    public static final String GName = "GName";

    public static final String Lname = "Lname";

    public static final String TreasureLevel = "TreasureLevel";

    public static final String Deposit = "Deposit";

    public static final String AddState = "AddState";

    public static final String DeleteState = "DeleteState";

    public static final String Sex = "Sex";

    public static final String Source = "Source";

    public static final String NewMessage = "NewMessage";

    /**
     * Map key under which the friend count is stored; the count itself arrives as Data.
     */
    public static final String Count = "Count";

    /**
     * Lowercase and distinct from InviteListTimespan and FriendListTimespan; it is read from the
     * Data object of both list replies.
     */
    public static final String timespan = "timespan";

    /**
     * Used both as the reply array field and as the map key for the parsed list.
     */
    public static final String list = "list";

    public static final String ReceiveId = "ReceiveId";

    public static final String Remark = "Remark";

    public static final String isDeleted = "isDeleted";

    public static final String CreateTime = "CreateTime";

    public static final String InviteInfo = "InviteInfo";

    public static final String SendId = "SendId";

    public static final String SendName = "SendName";

    public static final String Photo = "Photo";

    public static final String Gcode = "Gcode";

    /**
     * Used by the state-list parser. It is a different key from UserID.
     */
    public static final String UserId = "UserId";

    public static final String SourceName = "SourceName";

    public static final String Secret = "Secret";

    public static final String FromAppName = "FromAppName";

    public static final String AppID = "AppID";

    public static final String MaxDistance = "MaxDistance";

    public static final String InviteListTimespan = "InviteListTimespan";

    public static final String FriendListTimespan = "FriendListTimespan";

    public static final String FromAppID = "FromAppID";
    
    /**
     * Map key for the recent-game list.
     */
    public static final String RecentlyGameInfo = "RecentlyGameInfo";
    
    /** 游戏邀请数据协议 */
    public static final String RecommendInfoPath = "RecommendInfoPath";
}
