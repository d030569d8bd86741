/*
 * Checks that a room taken from the game on the inviter's side reaches the game on the invited
 * side through one chat text message. The room comes from the game asynchronously. It is written
 * as JSON after the "[tcysdk_invite]=" prefix and handed to SnsEventCallBack.newMessage. The
 * result shows up only as a line the game prints to System.out.
 */
package com.ct108.tcysdk.sns;

import static org.junit.Assert.assertTrue;

import com.beldaro.chat.model.ChatMessage;
import com.beldaro.chat.model.ChatTextMessageBody;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.listener.IInviteFriendCallback;
import com.ct108.tcysdk.tools.CallFriendWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import testsupport.GameStart;
import testsupport.Wait;

/** An invite carries the game's room as text in a chat message; the friend's SDK hands it to his game. */
@RunWith(RobolectricTestRunner.class)
public class InviteMessageTest {

	@Test
	public void roomOfTheInviterReachesTheGameOfTheInvitedFriend() throws Exception {
		GameStart.launch();
		GameStart.friendPlugin();
		final PlayerInfo[] room = new PlayerInfo[1];
		// getMyRoomInfo returns true when the request is made; the room itself arrives later
		// through the callback.
		assertTrue(CallFriendWrapper.getInstance().getMyRoomInfo(4321, new IInviteFriendCallback() {
			public void onInviteFriend(PlayerInfo info) {
				room[0] = info;
			}
		}));
		Wait.until("the game's room", () -> room[0] != null);

		// The text SnsBase.sendInviteMessage sends, as the friend's SDK receives it while its screens are closed.
		ChatMessage message = new ChatMessage();
		message.setType(ChatMessage.Type.TXT);
		ChatTextMessageBody body = new ChatTextMessageBody();
		body.setMessage("[tcysdk_invite]=" + room[0].playerInfoToJsonObject().toString());
		message.setMessageBody(body);
		GlobalData.getInstance().dialogBase = null;
		final ByteArrayOutputStream gameLog = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The game reports the invitation by printing, so stdout is captured; autoflush makes each
		// line visible to the wait at once.
		System.setOut(new PrintStream(gameLog, true, "UTF-8"));
		try {
			new SnsEventCallBack().newMessage(message);
			Wait.until("the game's log of the invitation", () -> gameLog.toString("UTF-8").contains("sdkReceiveInvitation"));
		} finally {
			// Restores stdout even when the wait times out, so later tests still print to the
			// console.
			System.setOut(out);
		}
		String log = gameLog.toString("UTF-8");
		// Room 1001, table 8 and the host are what the game gave for userid 4321 in the request
		// above.
		assertTrue(log, log.contains("invitation to room 1001 table 8 (host room.ddlt.example) from userid 4321"));
	}
}
