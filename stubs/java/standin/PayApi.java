// Part of the server stand-in (see StandInServer): the pay server (billing).
package standin;

import java.io.IOException;

import org.json.JSONException;

class PayApi implements StandInServer.Api {

	@Override
	public boolean handle(StandInServer.Request request) throws IOException, JSONException {
		return false;
	}
}
