/*
 * Carries an entry's voice-search and decoder rules, either of which may be null.
 */
package team.anterra.player.limits.rules;

public class LimitRules {

	public VoiceSearchRule voiceSearch = null;
	public DisabledPlayers decoders = null;

	public void setDecoders(DisabledPlayers decoders) {
		this.decoders = decoders;
	}

	public void setVoiceSearch(VoiceSearchRule voiceSearch) {
		this.voiceSearch = voiceSearch;
	}

}
