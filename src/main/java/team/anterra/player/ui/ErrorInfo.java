/*
 * Holds a result code and message and formats the code as a bracketed description. Codes -1, -10,
 * -11 and -12 get named prefixes; 0 and any other code read as an HTTP error. For example, 404
 * gives "(Http Error: 404) " with a trailing space.
 */
package team.anterra.player.ui;

import android.text.TextUtils;

public class ErrorInfo
{
	public int code = 0;
	public String message = null;

	public String describe()
	{
		String messageStart = "Http Error";

		switch (code)
		{
			case -1:
				messageStart = "Internal error";
				break;
			case -10:
				messageStart = "Timeout error";
				break;
			case -11:
				messageStart = "Host unknow error";
				break;
			case 0:
				messageStart = "Http Error";
				break;
			case -12:
				messageStart = "Socket closed error";
				break;
		}

		return buildMessage(messageStart, null);
	}

	private String buildMessage(String messageStart, String messageEnd)
	{
		StringBuilder builder = new StringBuilder();

		builder.append("(");
		builder.append(messageStart);
		builder.append(": ");
		builder.append(String.valueOf(code));

		if (!TextUtils.isEmpty(messageEnd))
		{
			builder.append(" ");
			builder.append(messageEnd);
		}

		builder.append(") ");

		return builder.toString();
	}

	public boolean isMessageBlank()
	{
		if (message != null)
		{
			return message.trim().equals("");
		}

		return true;
	}

	public boolean isError()
	{
		return !isOk();
	}

	/**
	 * Counts as ok when any message is set, even an empty one, or when the code is 0.
	 */
	public boolean isOk()
	{
		return message != null || code == 0;
	}
}
