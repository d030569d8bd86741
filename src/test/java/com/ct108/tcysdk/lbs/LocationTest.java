/*
 * Checks that a login reads the device position and hands it to the game through getPositionInfo.
 * The position comes from the amap.location system property, given as latitude, longitude,
 * province, city, district and street separated by commas. The latitude is random, so the wait can
 * only pass on a value set by this run.
 */
package com.ct108.tcysdk.lbs;

import static org.junit.Assert.assertEquals;

import com.ct108.tcysdk.data.GlobalData;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.cocos2dx.plugin.struct.PositionInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import testsupport.GameStart;
import testsupport.Wait;

/** A login asks the device for one fix; the game then reads its own position from the plugin. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@After
	public void tearDown() {
		System.clearProperty("amap.location");
		GlobalData.getInstance().removeRunnable();
	}

	@Test
	public void positionOfTheDeviceAtLoginGoesToTheGame() {
		GameStart.launch();
		final InterfaceTcyFriend plugin = GameStart.friendPlugin();
		// The latitude is 30 plus nextInt divided by 100000. For example, 1234 gives 30.01234, so
		// the value always lies between 30 and 30.09999.
		final double latitude = 30 + new Random().nextInt(10000) / 100000.0;
		System.setProperty("amap.location", latitude + ",120.1551,浙江省,杭州市,西湖区,文三路");

		// A random user id from 200000 to 299999.
		plugin.loginFriend(200000 + new Random().nextInt(100000), "玩家", 1, "token", 0);
		Wait.until("the position from the device", () -> plugin.getPositionInfo() != null
				&& ((PositionInfo) plugin.getPositionInfo()).latitude == latitude);

		PositionInfo position = (PositionInfo) plugin.getPositionInfo();
		assertEquals(120.1551, position.longitude, 0);
		assertEquals("浙江省", position.provinceName);
		assertEquals("杭州市", position.cityName);
		assertEquals("西湖区", position.districtName);
		assertEquals("文三路", position.streetName);
	}
}
