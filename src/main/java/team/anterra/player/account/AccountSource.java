/*
 * Turns account JSON into the lists of valid items and messages, plus the source location and
 * update period. The JSON must contain "block_technical" and "block_main" objects. If either is
 * missing, parse shows an error toast and returns null. Messages come from two optional arrays,
 * each enabled by its own Config switch and given its own event prefix. loadBundled sends the raw
 * resource packaged with the app through the same parse.
 */
package team.anterra.player.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.Config;
import team.anterra.player.data.JsonUtils;
import team.anterra.player.util.ToastHelper;
import team.anterra.player.util.StringUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class AccountSource {
	public String location;
	/**
	 * The refresh period in seconds. It is 0 when absent, and AccountWork then uses its default.
	 */
	public int period;
	public ArrayList<AccountItem> items;
	public ArrayList<AccountMessage> messages;

	public static AccountSource loadBundled(Context context) {
		String buildAccountSource = StringUtils.readRaw(context, R.raw.build_account_source);
		if (!TextUtils.isEmpty(buildAccountSource)) {
			return AccountSource.parse(context, buildAccountSource);
		}
		return null;
	}

	public static AccountSource parse(Context context, String json) {
		AccountSource source = new AccountSource();
		try {
			JSONObject root = new JSONObject(json);
			JSONObject technical = root.getJSONObject("block_technical");
			JSONObject main = root.getJSONObject("block_main");

			source.location = JsonUtils.getString(technical, "account-source_location", null);
			source.period = JsonUtils.getInt(technical, "account-source_period_update", 0);

			// items stays null when the key is missing or the array is empty, while messages is
			// always a list after a successful parse.
			if (main.has("account-source_items")) {
				JSONArray jsonArray = main.getJSONArray("account-source_items");
				if (jsonArray != null && jsonArray.length() > 0) {
					source.items = new ArrayList<>();
					for (int ii = 0; ii < jsonArray.length(); ii++) {
						JSONObject jsonObject = jsonArray.getJSONObject(ii);
						AccountItem accountItem = AccountItem.parse(context, jsonObject);
						if (accountItem != null && accountItem.isValid()) {
							source.items.add(accountItem);
						}
					}
				}
			}

			source.messages = new ArrayList<>();
			if (Config.isBaseMessagesEnabled()) {
				source.messages.addAll(parseMessages(context, main, "account-messages_block-base", "base_"));
			}
			if (Config.isMiddlewareMessagesEnabled()) {
				source.messages.addAll(parseMessages(context, main, "account-messages_block-middleware", "middleware_"));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			ToastHelper.showError(context, context.getString(R.string.toast_account_error_processing));
			source = null;
		}
		return source;
	}

	/**
	 * Invalid messages are skipped. An exception ends the loop and keeps the messages parsed
	 * before it, so a bad entry drops itself and the entries after it but never fails the whole
	 * source.
	 */
	public static ArrayList<AccountMessage> parseMessages(Context context, JSONObject block, String name, String prefix) {
		ArrayList<AccountMessage> result = new ArrayList<>();
		try {
			if (block.has(name)) {
				JSONArray jsonArray = block.getJSONArray(name);
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int ii = 0; ii < jsonArray.length(); ii++) {
						JSONObject jsonObject = jsonArray.getJSONObject(ii);
						AccountMessage item = AccountMessage.parse(context, jsonObject, prefix);
						if (item != null && item.isValid()) {
							result.add(item);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
