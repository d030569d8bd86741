package com.ct108.tcysdk.tools;

import static org.junit.Assert.assertEquals;

import com.ct108.tcysdk.data.struct.FriendData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The order of the friend list: online first, then by the pinyin of the remark or name, symbols and digits last. */
@RunWith(RobolectricTestRunner.class)
public class FriendListOrderTest {

	private static FriendData friend(String id, String name, String remark, int state) {
		FriendData data = new FriendData();
		data.FriendId = id;
		data.FriendName = name;
		data.Remark = remark;
		data.State = state;
		return data;
	}

	@Test
	public void onlineFirstThenPinyinOfRemarkOrNameWithSymbolsLast() {
		ArrayList<FriendData> list = new ArrayList<FriendData>();
		// An empty or null remark sorts by the name: 王五 as wang, bob as bob.
		list.add(friend("1", "王五", "", FriendData.STATE_ONLINE));
		list.add(friend("2", "李四", "null", FriendData.STATE_OFFLINE));
		list.add(friend("3", "bob", null, FriendData.STATE_ONLINE));
		// A leading symbol sorts after every letter, even for an online friend.
		list.add(friend("4", "#小号", "", FriendData.STATE_ONLINE));
		list.add(friend("5", "白云", "", FriendData.STATE_ONLINE));
		// A remark outranks the name: zed sorts as 安静 (an) and comes first.
		list.add(friend("6", "zed", "安静", FriendData.STATE_ONLINE));
		// The capital C lands between bob and chen, so case is ignored.
		list.add(friend("7", "Carl", "", FriendData.STATE_ONLINE));
		list.add(friend("8", "陈晨", "", FriendData.STATE_ONLINE));

		// Sorts the list in place.
		Tools.sortFriendList(list);

		StringBuilder order = new StringBuilder();
		for (FriendData data : list) {
			order.append(data.FriendId);
		}
		// 安静(an) 白云(bai) bob Carl 陈晨(chen) 王五(wang) #小号, then the offline 李四
		assertEquals("65378142", order.toString());
	}
}
