package com.ct108.tcysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ct108.tcysdk.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TcyLayoutsTest {

	// layout:root type, then id:type for every id the friend screens look up in it
	// (root ids marked with "=", "^" = parent must be of that type)
	private static final String[] LAYOUTS = {
		"tcy_main_dialog:LinearLayout btn_friend:ImageButton btn_message:ImageButton btn_close:View"
				+ " redcircle_message:ImageView redcircle_friend:ImageView viewpager:android.support.v4.view.ViewPager",
		"tcy_main_dialog_message:RelativeLayout listview:ListView no_message:LinearLayout",
		"tcy_message_item:RelativeLayout =messageitem head:ImageView name:TextView message:TextView time:TextView count:TextView",
		"tcy_main_dialog_friend:LinearLayout listview:ListView",
		"tcy_main_dialog_friend_topbar:LinearLayout friendapply:View findfriend:View addfriendtext:View findfriendtext:View"
				+ " friendapplytext:TextView nothing:TextView count:TextView relativelayout:View line^RelativeLayout",
		"tcy_friend_item:RelativeLayout =frienditem head:ImageView name:TextView state:TextView invitetext:TextView"
				+ " source:TextView send:Button statetext:TextView",
		"tcy_friend_detail:LinearLayout btn_back:ImageButton btn_close:ImageButton button:LinearLayout whitebutton:Button"
				+ " greenbutton:Button greenbutton^LinearLayout basicinfo:RelativeLayout head:ImageView sex:ImageView"
				+ " edit:ImageButton name:EditText tvname:EditText id:TextView username:TextView sureedit:Button"
				+ " otherinfo:LinearLayout inviteinfo:TextView source:TextView stateinfo:LinearLayout state:TextView"
				+ " lbsinfo:LinearLayout lbs:TextView distance:TextView lbstitle:TextView line:ImageView"
				+ " recentlyinfo:LinearLayout gamedetail0:View gamename0:TextView level0:TextView score0:TextView"
				+ " wintimes0:TextView winrate0:TextView gamedetail2:View gamename2:TextView winrate2:TextView"
				+ " sourceinfo:LinearLayout sourcetext:TextView deleteinfo:LinearLayout delete:TextView",
		"tcy_chat:LinearLayout root:View chatswipelayout:android.support.v4.widget.SwipeRefreshLayout listview:ListView"
				+ " name:TextView btn_keyboard:ImageButton btn_emotion:ImageButton btn_plus:View btn_back:View"
				+ " btn_close:View invite:View input:EditText voicerecord:Button send:Button footextra:LinearLayout"
				+ " local:View camera:View emotionextra:LinearLayout emotion0:ImageView emotion26:ImageView"
				+ " tcy_record_error:LinearLayout tcy_recording:LinearLayout londness0:ImageView londness5:ImageView",
		"tcy_chat_item_left:RelativeLayout head:ImageView messagemain:RelativeLayout bubble:RelativeLayout"
				+ " bubble^LinearLayout chattext:TextView voiceimage:ImageView voicelength:TextView chatimage:ImageView"
				+ " hinttext:TextView agreeinvite:Button resend:ImageView reddot:ImageView",
		"tcy_chat_item_right:RelativeLayout head:ImageView messagemain:RelativeLayout bubble:RelativeLayout"
				+ " bubble^LinearLayout chattext:TextView voiceimage:ImageView voicelength:TextView chatimage:ImageView"
				+ " hinttext:TextView agreeinvite:Button resend:ImageView",
		"tcy_image_dialog:LinearLayout image:ImageView",
		"tcy_remove:View deleteinfo:TextView delete:View background:View",
		"tcy_delete_friend_dialog:LinearLayout cancel:View delete:View btn_close:View name:TextView"
				+ " suredelete:TextView head:ImageView",
		"tcy_find_friends:LinearLayout btn_back:View btn_close:View btn_sendtofriend:View cancelinput:Button"
				+ " listview:ListView recommend:TextView tv_myid_findfriend:TextView input:EditText"
				+ " myidlayout:RelativeLayout myidline:ImageView",
		"tcy_friend_apply:LinearLayout btn_back:View btn_close:View listview:ListView nothing:View gofindfriend:View",
		"tcy_add_friend:LinearLayout btn_back:View btn_close:View send:View input:EditText",
		"tcy_add_copyfriend_dialog:LinearLayout tv_friendid:TextView tv_friendname:TextView tv_detail1:TextView"
				+ " tv_detail2:TextView btn_add_friend:Button head:ImageView btn_close:View cancel:View",
		"tcy_share_friend_dialog:LinearLayout weichat:View WechatMoments:View btn_close:View",
		"tcy_acceptedfriend_dialog:LinearLayout cancel:View to_talk:View close:View source:TextView"
				+ " head:com.ct108.tcysdk.tools.CircleImageView",
		"tcy_addfriend_dialog:LinearLayout send:View cancel:View close:View inviteinfo:EditText",
		"tcy_excuteaddfriend_dialog:LinearLayout refuse:View accept:View close:View inviteinfo:TextView source:TextView"
				+ " name:TextView head:com.ct108.tcysdk.tools.CircleImageView",
		"tcy_progressbar:LinearLayout",
		"tcy_light:LinearLayout light:ImageView",
		"tcy_floatingwindow:View floatingbutton:View redcircle:View animation:View",
	};

	@Test
	public void everyScreenLayoutHoldsTheViewsAndResourcesTheCodeLooksUp() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(c);
		for (String spec : LAYOUTS) {
			String[] parts = spec.split(" ");
			String[] layout = parts[0].split(":");
			View root = inflater.inflate(Tools.getIdByName(c, "layout", layout[0]), null);
			assertTrue(layout[0], type(layout[1]).isInstance(root));
			for (int i = 1; i < parts.length; i++) {
				String what = layout[0] + "/" + parts[i];
				if (parts[i].startsWith("=")) {
					assertEquals(what, Tools.getIdByName(c, "id", parts[i].substring(1)), root.getId());
					continue;
				}
				String[] v = parts[i].split("[:^]");
				View view = root.findViewById(Tools.getIdByName(c, "id", v[0]));
				assertNotNull(what, view);
				if (parts[i].contains("^"))
					assertTrue(what, type(v[1]).isInstance(view.getParent()));
				else
					assertTrue(what, type(v[1]).isInstance(view));
			}
		}
		// default labels the code compares against
		View detail = inflater.inflate(Tools.getIdByName(c, "layout", "tcy_friend_detail"), null);
		assertEquals("取消", ((Button) detail.findViewById(Tools.getIdByName(c, "id", "sureedit"))).getText());
		View copy = inflater.inflate(Tools.getIdByName(c, "layout", "tcy_add_copyfriend_dialog"), null);
		assertNotEquals("确认", ((Button) copy.findViewById(Tools.getIdByName(c, "id", "btn_add_friend"))).getText());
		View topbar = inflater.inflate(Tools.getIdByName(c, "layout", "tcy_main_dialog_friend_topbar"), null);
		assertTrue(topbar.findViewById(Tools.getIdByName(c, "id", "line")).getLayoutParams()
				instanceof RelativeLayout.LayoutParams);

		// drawables, anims and styles looked up by name
		for (String d : new String[] { "tcy_button_keyboard", "tcy_button_voice", "tcy_button_emotion",
				"tcy_button_onekeydelete", "tcy_sex_0", "tcy_sex_1", "tcy_head_0", "tcy_head_1", "tcy_text_background",
				"tcy_null", "tcy_voice_icon_left3", "tcy_voice_icon_right3", "tcy_emotion_0", "tcy_emotion_26" })
			assertNotNull(d, c.getResources().getDrawable(Tools.getIdByName(c, "drawable", d)));
		for (String a : new String[] { "tcy_voice_left", "tcy_voice_right", "tcy_light" })
			assertTrue(a, c.getResources().getDrawable(Tools.getIdByName(c, "anim", a)) instanceof AnimationDrawable);
		for (String s : new String[] { "TcysdkDialogTheme", "TcysdkDialogEnterLeft", "TcysdkDialogEnterRight",
				"TcysdkDialogExitLeft", "TcysdkDialogExitLeft2", "TcysdkDialogExitRight", "TcysdkAnimation" })
			assertNotEquals(s, 0, Tools.getIdByName(c, "style", s));
		assertNotEquals(0, c.getResources().getColor(Tools.getIdByName(c, "color", "tcy_font_color_blue")));
	}

	private static Class<?> type(String name) throws ClassNotFoundException {
		if (name.indexOf('.') < 0)
			name = (name.equals("View") ? "android.view." : "android.widget.") + name;
		return Class.forName(name);
	}
}
