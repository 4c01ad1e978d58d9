/*
 * Holds the set of player types that a limits entry switches off, parsed from the
 * limit-rule_decoders_disable array of short names and queried by type.
 */
package team.anterra.player.limits.rules;

import app.player.PlayerType;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisabledPlayers {

	HashSet<PlayerType> players;

	public DisabledPlayers(HashSet<PlayerType> players) {
		this.players = players;
	}

	/**
	 * Returns null when the key is missing, the array is empty, no name is recognized, or any
	 * exception occurs; names that PlayerType does not recognize are dropped one by one.
	 */
	public static DisabledPlayers parse(JSONObject rulesJson) {
		try {
			if (rulesJson.has("limit-rule_decoders_disable")) {
				JSONArray jsonArray = rulesJson.getJSONArray("limit-rule_decoders_disable");
				if (jsonArray.length() > 0) {
					HashSet<PlayerType> players = new HashSet<>();
					for (int k = 0; k < jsonArray.length(); k++) {
						PlayerType type = PlayerType.fromShortNameOrDefault(jsonArray.getString(k), null);
						if (type != null)
							players.add(type);
					}
					if (players.size() > 0) {
						return new DisabledPlayers(players);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The order follows HashSet iteration, not the order of the JSON array.
	 */
	public String joinShortCodes() {
		StringBuilder builder = new StringBuilder();
		for (PlayerType player : players) {
			if (builder.length() > 0)
				builder.append(", ");
			builder.append(player.getShortCode());
		}
		return builder.toString();
	}

	public boolean contains(PlayerType type)
	{
		return players != null && players.contains(type);
	}

}
