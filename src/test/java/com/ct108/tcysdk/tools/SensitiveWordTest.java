package com.ct108.tcysdk.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameStart;

/** The word list that ships with the app, loaded at the SDK's start, masks what a chat message would send. */
@RunWith(RobolectricTestRunner.class)
public class SensitiveWordTest {

	@Test
	public void shippedWordsAreMaskedLongestFirstAndIgnoringCase() {
		GameStart.launch();
		GameStart.friendPlugin();
		SensitiveWord filter = SensitiveWord.getInstance();

		assertEquals("你真是个**，别用**", filter.filterInfo("你真是个傻逼，别用外挂"));
		// 操你妈 is masked whole before the shorter 操你 can match. There is one star per masked
		// character.
		assertEquals("***！**", filter.filterInfo("操你妈！操你"));
		// FUCK is masked though in upper case, so matching ignores case.
		assertEquals("oh **** ****", filter.filterInfo("oh FUCK shit"));
		// Text without a listed word comes back unchanged.
		assertEquals("一起来玩斗地主吧", filter.filterInfo("一起来玩斗地主吧"));
	}
}
