package com.ct108.plugin;

/**
 * What the plugins know of the game that hosts them: its game id.
 */
public class PluginContext {
	/**
	 * 0 until setGameId is called.
	 */
	private int gameId;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
}
