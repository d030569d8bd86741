// Part of the server stand-in (see StandInServer): the user sign-in server.
package standin;

import java.io.IOException;

import org.json.JSONException;

class UserApi implements StandInServer.Api {

	@Override
	public boolean handle(StandInServer.Request request) throws IOException, JSONException {
		return false;
	}
}
