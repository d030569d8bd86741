/*
 * Base for the "me" and friend-detail screens: it inflates tcy_friend_detail and looks up each
 * section by view name. The position and recently-played sections load during construction, either
 * from cached global data or through action requests whose listeners fill in and reveal the
 * section. The invite, request-state, source and delete sections and the two buttons are filled in
 * or revealed only through the protected show and button methods.
 */
package com.ct108.tcysdk.dialog.base;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.tcysdk.action.ActionGetRecentlyInfo;
import com.ct108.tcysdk.action.ActionGetUserPosition;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.PositionData;
import com.ct108.tcysdk.data.struct.RecentlyGameData;
import com.ct108.tcysdk.listener.OnActionGetListener;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 关于“我”和“好友详情” 界面父类
 */
public class BaseUserDetails extends DialogBase {
	protected EditText tvname;
	protected ImageButton btn_back, btn_close, edit;// 返回，关闭 按钮,编辑按钮
	protected EditText name;// 昵称
	protected TextView id, username, inviteinfo, state, source,distance,lbs,
			sourcetext,delete;// id，用户姓名，TA的个性签名，请求状态，添加来源, 距离，位置信息，添加来源文本，删除好友标签
	protected ImageView head, sex,line;// 头像，性别，分隔线
	protected RelativeLayout basicinfo;// 个人基本信息
	protected LinearLayout otherinfo, stateinfo, button,lbsinfo,recentlyinfo,
			sourceinfo,deleteinfo;// 邀请信息,添加好友状态,按钮,个人位置，最近玩过的游戏，添加来源，删除好友模块
	protected Button sureedit, whitebutton, greenbutton;
	/**
	 * Id of the user being shown. It is set before initView because the position check and both
	 * requests read it, and it is compared with the GlobalData userid to tell the user's own
	 * profile apart.
	 */
	private int friendid;

	// 构造函数，1.dialog唯一标识 2.好友Id
	public BaseUserDetails(String dialogstring, int friendid) {
		super(dialogstring);
		this.friendid = friendid;
		// This runs inside the constructor, so a subclass's own field initialisers have not yet
		// run when these views are built.
		initView();
	}

	// 初始化变量
	private void initView() {
		// 初始化主界面元素
		initMainView();

		// 初始化个人基本信息
		initBasicInfoView();

		// 初始化“邀请信息”部分
		initOtherInfoView();

		// 初始化“好友请求状态”部分
		initStateInfoView();

		// 初始化“LBS信息”
		initLBSInfoView();

		// 初始化“最近玩过的游戏"
		initRecentlyInfoView();

		// 初始化“添加来源模块”
		initSourceInfoView();

		// 初始化“删除好友”
		initDeleteInfoView();
	}

	// 初始化“删除好友”
	private void initDeleteInfoView() {
		deleteinfo = (LinearLayout) findViewByName(mainView, "deleteinfo");
		delete = (TextView) findViewByName(mainView, "delete");
	}

	// 初始化“添加来源模块”
	private void initSourceInfoView() {
		sourceinfo = (LinearLayout) findViewByName(mainView, "sourceinfo");
		sourcetext = (TextView) findViewByName(mainView, "sourcetext");
	}

	// 初始化“最近玩过的游戏"
	private void initRecentlyInfoView() {
		recentlyinfo = (LinearLayout) findViewByName(mainView, "recentlyinfo");
		// 先查本地缓存，一天内的数据直接使用
		if (GlobalData.getInstance().recentlyInfoOperator != null) {
			// The cache is used only when its first entry is under a day old, since 86400000 ms is
			// 24 h. An entry from 23 hours ago is shown and the request is skipped, while one from
			// 25 hours ago falls through to the server.
			ArrayList<RecentlyGameData> infolist = GlobalData.getInstance().recentlyInfoOperator
					.getRecentlyGameData(friendid);
			if (infolist != null && infolist.size() > 0) {
				long nowtime = new Date().getTime();
				if (nowtime - infolist.get(0).timespan < 86400000l) {
					showRecentlyInfo(infolist);
					return;
				}
			}
		}
		// 从服务器获取
		new ActionGetRecentlyInfo(new OnActionGetListener() {
			@Override
			public void onActionGetCompleted(boolean succeed, String errinfo,
					HashMap<String, Object> data) {
				// On failure only a log line is written, and a success without RecentlyGameInfo
				// also shows nothing, so the section is not revealed in either case.
				if (succeed) {
					// 展示服务器返回的最近玩过的游戏
					if (data.get("RecentlyGameInfo") != null) {
						ArrayList<RecentlyGameData> list = (ArrayList<RecentlyGameData>) data
								.get("RecentlyGameInfo");
						showRecentlyInfo(list);
					}
				} else {
					LogTcy.LogD("UserDetail get failed" + errinfo);

				}
			}
		}).getRecentlyInfo(friendid);
	}

	// 初始化“LBS信息”
	private void initLBSInfoView() {
		lbsinfo = (LinearLayout) findViewByName(mainView, "lbsinfo");
		lbs = (TextView) findViewByName(mainView, "lbs");
		distance = (TextView) findViewByName(mainView, "distance");
		line = (ImageView) findViewByName(mainView, "line");
		// For the user's own profile no request is made: the cached position's building name is
		// shown, and the distance and divider are set INVISIBLE so they keep their space. Without
		// a cached position the section is never revealed.
		if (friendid == GlobalData.getInstance().userid) {
			// 查询自己的位置信息
			if (GlobalData.getInstance().myPositionData != null) {
				line.setVisibility(View.INVISIBLE);
				distance.setVisibility(View.INVISIBLE);
				lbs.setText(GlobalData.getInstance().myPositionData
						.getBuildingName());
				showLBSInfo();
			}
		} else
			// 查询对方的位置信息
			getUserPosition();
	}

	// 查询对方的位置信息
	private void getUserPosition() {
		ActionGetUserPosition getUserPosition = new ActionGetUserPosition(
				new OnActionGetListener() {

					@Override
					public void onActionGetCompleted(boolean succeed,
							String errinfo, HashMap<String, Object> data) {
						if (succeed) {
							// 展示服务器返回的位置信息
							PositionData pd = (PositionData) data
									.get("UserPoiInfo");
							if (pd != null) {
								// Without the viewer's own position no distance can be computed,
								// so the distance and divider are removed (GONE) and the city plus
								// district are shown instead.
								if (GlobalData.getInstance().myPositionData == null) {
									line.setVisibility(View.GONE);
									distance.setVisibility(View.GONE);
									lbs.setText(pd.CityName + pd.DistrictName);
								} else {
									// The distance is cast to long, which truncates it to a whole
									// number, and it is shown as metres.
									long d = (long) (Tools.GetDistance(GlobalData.getInstance().myPositionData.Latitude, GlobalData.getInstance().myPositionData.Longitude, pd.Latitude, pd.Longitude));
									// Closer targets show finer places: 850 gives 850米 with the
									// building name, 2500 gives 2千米 with the district, and 25000
									// gives 25千米 with the city. The division by 1000 is integer,
									// so 2999 still shows 2千米.
									if (d < 1000) {
										distance.setText(d+"米");
										lbs.setText(pd.getBuildingName());
									}											
									else if (d < 10000) {
										distance.setText(d/1000+"千米");
										lbs.setText(pd.getDistrictName());
									}											
									else {
										distance.setText(d/1000+"千米");
										lbs.setText(pd.getCityName());
									}											
								}
								// Reached only when the request succeeded and returned a position;
								// failures leave the section unrevealed.
								showLBSInfo();
							}
						}
					}
				});
		getUserPosition.getUserPosition(friendid);
	}

	// 初始化“好友请求状态”部分
	private void initStateInfoView() {
		stateinfo = (LinearLayout) findViewByName(mainView, "stateinfo");
		state = (TextView) findViewByName(mainView, "state");
	}

	// 初始化“邀请信息”部分
	private void initOtherInfoView() {
		otherinfo = (LinearLayout) findViewByName(mainView, "otherinfo");
		inviteinfo = (TextView) findViewByName(mainView, "inviteinfo");
		source = (TextView) findViewByName(mainView, "source");
	}

	// 初始化个人基本信息
	private void initBasicInfoView() {
		basicinfo = (RelativeLayout) findViewByName(mainView, "basicinfo");
		head = (ImageView) findViewByName(mainView, "head");
		sex = (ImageView) findViewByName(mainView, "sex");
		edit = (ImageButton) findViewByName(mainView, "edit");
		name = (EditText) findViewByName(mainView, "name");
		tvname = (EditText) findViewByName(mainView, "tvname");
		id = (TextView) findViewByName(mainView, "id");
		username = (TextView) findViewByName(mainView, "username");
		sureedit = (Button) findViewByName(mainView, "sureedit");
	}

	// 初始化主界面元素
	private void initMainView() {
		// Must run before the other init methods, since they all search inside the mainView that
		// is set here.
		mainView = (LinearLayout) findLayoutByName("tcy_friend_detail");
		btn_back = (ImageButton) findViewByName(mainView, "btn_back");
		btn_close = (ImageButton) findViewByName(mainView, "btn_close");
		button = (LinearLayout) findViewByName(mainView, "button");
		whitebutton = (Button) findViewByName(mainView, "whitebutton");
		greenbutton = (Button) findViewByName(mainView, "greenbutton");
	}

	protected void setButtonText(String whitetext, String greentext) {
		whitebutton.setText(whitetext);
		greenbutton.setText(greentext);
	}

	protected void hideButton() {
		button.setVisibility(View.GONE);
	}

	protected void showButton() {
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * Left empty, so a back request on these screens does nothing unless a subclass overrides it.
	 */
	@Override
	public void backToLastDialog() {
	}

	protected void showOtherInfo(String info, String sourcetext) {
		inviteinfo.setText(info);
		source.setText(sourcetext);
		otherinfo.setVisibility(View.VISIBLE);
	}

	protected void showStateInfo(String statetext) {
		state.setText(statetext);
		stateinfo.setVisibility(View.VISIBLE);
	}

	private void showLBSInfo() {
		lbsinfo.setVisibility(View.VISIBLE);
	}

	private void showRecentlyInfo(ArrayList<RecentlyGameData> list) {
		// A null or empty list returns before any view is touched, so the section is not revealed.
		if (list == null || list.size() == 0)
			return;
		new RecentlyGameInfo(context, (LinearLayout) mainView, list);
		recentlyinfo.setVisibility(View.VISIBLE);
	}

	protected void showSourceInfo(String sourcetext) {
		this.sourcetext.setText(sourcetext);
		sourceinfo.setVisibility(View.VISIBLE);
	}

	protected void showDeleteInfo() {
		deleteinfo.setVisibility(View.VISIBLE);
	}
}
