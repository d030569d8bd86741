/*
 * Fills the recently-played rows of an existing layout. Views are found by resource name, as
 * gamename, level, score, wintimes and winrate plus the row index, under root. Each row is set
 * from the list entry with the same index.
 */
package com.ct108.tcysdk.dialog.base;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.tcysdk.data.struct.RecentlyGameData;
import com.ct108.tcysdk.tools.Tools;

import java.util.ArrayList;

/**
 * 填写“最近玩过的游戏”：最多三行（gamedetail0..2），多余的行隐藏
 */
public class RecentlyGameInfo {

	private static final int MAXROWS = 3;

	private Context context;
	private LinearLayout root;

	public RecentlyGameInfo(Context context, LinearLayout root, ArrayList<RecentlyGameData> list) {
		this.context = context;
		this.root = root;
		for (int i = 0; i < MAXROWS; i++) {
			View row = findViewByName("gamedetail" + i);
			if (i >= list.size()) {
				row.setVisibility(View.GONE);
				continue;
			}
			RecentlyGameData data = list.get(i);
			int total = data.Win + data.Loss + data.Standoff;
			// The win rate is a rounded percentage of all games, and 0 when none were played. For
			// example, 2 wins, 1 loss and 0 draws give round(200/3) = 67.
			int winrate = total == 0 ? 0 : Math.round(data.Win * 100f / total);
			((TextView) findViewByName("gamename" + i)).setText(data.GName);
			((TextView) findViewByName("level" + i)).setText(Tools.isStringEmpty(data.Lname) ? "" : data.Lname);
			((TextView) findViewByName("score" + i)).setText("积分 " + data.Score);
			((TextView) findViewByName("wintimes" + i)).setText("胜 " + data.Win + "局");
			((TextView) findViewByName("winrate" + i)).setText("胜率 " + winrate + "%");
			row.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resolves the id through Tools.getIdByName and searches only inside root.
	 */
	private View findViewByName(String name) {
		return root.findViewById(Tools.getIdByName(context, "id", name));
	}
}
