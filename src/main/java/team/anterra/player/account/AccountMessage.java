/*
 * Describes one message dialog delivered with the account data, and remembers, per event, which
 * message id has already been handled. parse fills the fields from JSON and adds a prefix to the
 * event. isChanged compares the stored id with the current one so callers can decide whether to
 * show the message. showDialog builds the dialog, and its confirm path runs accept, which stores
 * the id, opens any link and may reload the main activity. The state lives in the
 * "account_messages" preferences under getPrefKey, and clearAll wipes it.
 */
package team.anterra.player.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Window;

import org.json.JSONObject;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.data.JsonUtils;
import team.anterra.player.util.Dialogs;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class AccountMessage {
	public String event;
	public String messageId;

	/**
	 * refresh makes accept reload the main activity. block makes the dialog non-cancelable and
	 * turns the negative button into an app exit.
	 */
	public Boolean refresh;
	public Boolean block;
	public String color;

	public String title;
	public String description;

	public String positiveButton;
	public String negativeButton;

	public String url;
	public String urlRef;
	public String urlQr;

	public boolean isValid() {
		return !TextUtils.isEmpty(event) && !TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(title);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("account_messages", Context.MODE_PRIVATE);
	}

	public static void clearAll(Context context) {
		getPrefs(context).edit().clear().apply();
	}

	/**
	 * Stores the current id under the event's key, so isChanged returns false for this same id
	 * afterwards.
	 */
	private void save(Context context) {
		SharedPreferences preferences = getPrefs(context);
		preferences.edit().putString(getPrefKey(), getMessageId()).apply();
	}

	/**
	 * Invalid messages yield an empty string instead of their raw id.
	 */
	public String getMessageId() {
		String result = "";
		if (isValid()) {
			result = messageId;
		}
		return result;
	}

	public boolean isChanged(Context context) {
		boolean change = false;
		if (isValid()) {
			SharedPreferences preferences = getPrefs(context);
			String prefKey = getPrefKey();
			String messageId = getMessageId();

			// A missing key means this event was never handled, so any valid message counts as
			// new. Otherwise any id different from the stored one counts, e.g. stored "7" and
			// current "8" gives true.
			if (!preferences.contains(prefKey)) {
				change = true;
			}
			else {
				change = !preferences.getString(prefKey, "").equals(messageId);
			}
		}
		return change;
	}

	/**
	 * Keys are per event, so a newer message on the same event overwrites the earlier record
	 * rather than adding one.
	 */
	public String getPrefKey() {
		if (!TextUtils.isEmpty(event)) {
			return "message_" + event;
		}
		return "message_empty";
	}

	public static AccountMessage parse(Context context, JSONObject object, String prefix) {
		AccountMessage result = new AccountMessage();

		String lang = DeviceUtils.getLanguage(context);

		try {
			result.event = JsonUtils.getString(object, "account-message_event", null);
			if (!TextUtils.isEmpty(result.event)) {
				// The prefix keeps base and middleware events with the same name under separate
				// keys, e.g. "promo" becomes "base_promo".
				result.event = prefix.concat(result.event);
			}
			result.messageId = JsonUtils.getString(object, "account-message_id", null);
			result.refresh = JsonUtils.getBoolean(object, "account-message_refresh", false);
			result.block = JsonUtils.getBoolean(object, "account-message_block", false);

			result.color = JsonUtils.getLocalizedString(object, "account-message_color", lang, null);
			result.title = JsonUtils.getLocalizedString(object, "account-message_title", lang, null);
			result.description = JsonUtils.getLocalizedString(object, "account-message_content_description", lang, null);

			result.positiveButton = JsonUtils.getLocalizedString(object, "account-message_button_positive", lang, null);
			result.negativeButton = JsonUtils.getLocalizedString(object, "account-message_button_negative", lang, null);

			result.url = JsonUtils.getLocalizedString(object, "account-message_url_value", lang, null);
			result.urlRef = JsonUtils.getLocalizedString(object, "account-message_url_value_ref", lang, null);
			result.urlQr = JsonUtils.getLocalizedString(object, "account-message_url_qr", lang, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public void accept(Context context) {
		// The id is recorded before the link or reload steps run.
		save(context);
		if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(urlRef) || !TextUtils.isEmpty(urlQr)) {
			// When no dedicated QR address is given, the QR falls back to url, then urlRef.
			String qr = TextUtils.isEmpty(urlQr) ? StringUtils.firstNotEmpty(new String[]{url, urlRef}) : urlQr;
			ApplicationBase.showLink(context, title, description, url, urlRef, qr);
		}
		if (refresh) {
			ActivityMain.reload(context);
		}
	}

	public void showDialog(Context context) {
		AlertDialog dialog;

		String positiveText = !TextUtils.isEmpty(positiveButton) ? positiveButton : context.getString(R.string.ok);
		// A two-button dialog is built only when negative text exists. Otherwise a single button
		// is shown, labelled with R.string.ok when no positive text is given.
		String negativeText = !TextUtils.isEmpty(negativeButton) ? negativeButton : null;

		if (!TextUtils.isEmpty(negativeText)) {
			dialog = Dialogs.create(context, title, description, positiveText, negativeButton, new Dialogs.ButtonListener() {
				@Override
				public void onConfirm() {
					accept(context);
				}

				@Override
				public void onCancel() {
					// Declining a blocking message exits the process without saving, so isChanged
					// still reports it on the next run.
					if (block) {
						System.exit(0);
					}
					else {
						save(context);
					}
				}

				@Override
				public void onDismiss() {

				}
			});
		}
		else {
			dialog = Dialogs.create(context, title, description, positiveText, new Dialogs.SimpleButtonListener() {
				@Override
				public void onConfirm() {
					accept(context);
				}

				@Override
				public void onDismiss() {

				}
			});
		}

		Window window = dialog.getWindow();
		// The colour tint applies only in debug mode. Unknown colour names keep the default
		// background.
		if (UrlUtils.isDebugMode() && window != null && !TextUtils.isEmpty(color)) {
			switch (color) {
				case "red":
					window.setBackgroundDrawableResource(R.color.base_toast_error);
					break;
				case "blue":
					window.setBackgroundDrawableResource(R.color.base_toast_warning);
					break;
				case "green":
					window.setBackgroundDrawableResource(R.color.base_toast_debug);
					break;
				case "gray":
					window.setBackgroundDrawableResource(R.color.base_toast_notification);
					break;
				default:
					break;
			}
		}

		// A non-cancelable dialog cannot be dismissed with the back key, so the user must pick a
		// button.
		if (block) {
			dialog.setCancelable(false);
		}
	}
}
