/*
 * Builds the recommended-stranger list from a JSON file on disk whose name is made from a
 * configured directory, the user id and a game id. getRecommendedFriendsList first calls init to
 * read and parse the file into the shared static json field, then turns each entry of its "list"
 * array into a SearchUserData. Entries for users who are already friends are left out. It returns
 * null when the path is unset, the file is absent, or the array can't be read.
 */
package com.ct108.tcysdk.tools;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.ct108.tcysdk.data.struct.SearchUserData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigReader {

    static ConfigReader configReader;
    /**
     * Static, so it holds the last parsed document for every caller of the singleton.
     */
    static JSONObject json;

    public static synchronized ConfigReader getInstance() {
        if (configReader == null) {
        	configReader = new ConfigReader();
        }
        return configReader;
    }

    private JSONObject init() throws Exception {
        JSONObject result = null;
        // An unset or empty directory means there is no file to read, so null is returned.
        if (GlobalData.getInstance().recommendInfoPath == null || GlobalData.getInstance().recommendInfoPath.equals("")) {
            return result;
        }
        // Subtracts a fixed offset from the app id, so an app id of 1880123 gives 123.
        int gameid = GlobalData.getInstance().getAppID(Tcysdk.getInstance().getTopContext()) - 1880000;
        // No separator is inserted, so the directory must already end with one; userid 5 and game
        // id 123 give "StrangerData_5_123.json".
        String configPath = GlobalData.getInstance().recommendInfoPath + "StrangerData_" +
        		GlobalData.getInstance().userid + "_" + gameid +
        		".json";
        File configFile = new File(configPath);
        if (configFile.exists()) {
            InputStreamReader inputstreamreader = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
            BufferedReader in = new BufferedReader(inputstreamreader);
            StringBuffer sb = new StringBuffer();
            String str = null;
            while ((str = in.readLine()) != null) {
                sb.append(str).append("\n");
            }
            in.close();
            // The whole file must be one JSON object; a parse failure throws to the caller.
            json = new JSONObject(sb.toString());
            return json;
        }
        return result;
    }

    public ArrayList<SearchUserData> getRecommendedFriendsList() {
    	try {
    		json = init();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        ArrayList<SearchUserData> recommendData = null;
        if (json == null) {
        	return recommendData;
        }
        try {
        	JSONArray jsonarray = json.getJSONArray("list");
            if (jsonarray == null) {
                return recommendData;
            }
            recommendData = new ArrayList<SearchUserData>();
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jo = jsonarray.getJSONObject(i);
    	    	try {
    	    		// Users who are already friends are not recommended.
    	    		if (Tcysdk.getInstance().isFriend(jo.getInt("userId"))) {
    	    			continue;
    	    		}
    	    		SearchUserData userData = new SearchUserData();
    	    		// The numeric id is stored as text, so 42 becomes "42".
    	    		userData.FriendId = "" + jo.getInt("userId");
    	    		userData.FriendName = Tools.getStringFromJson(jo, "userName");
    	    		userData.Sex = jo.getInt("sex");
    	    		userData.PortraitUrl = Tools.getStringFromJson(jo, "url");
    	    		userData.time = jo.getLong("time");
    	    		// Entries from the file carry no audit state or friend flag, so every one is
    	    		// shown as an approved portrait and a non-friend.
    	    		userData.PortraitStatus = PortraitData.STATUS_AUDINGSUCCEED;
    	    		userData.IsFriend = false;
    	            recommendData.add(userData);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            }
        } catch (Exception e) {
        	LogTcy.LogE("ConfigReader", e);
        	// If the "list" array can't be read, the caller gets null, never a partial list.
        	recommendData = null;
        }
        return recommendData;
    }
}
