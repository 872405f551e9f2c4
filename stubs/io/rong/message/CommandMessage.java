// Stand-in for the RongCloud IM SDK (not served by any registry): a named command with its data.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

// Its type name is the one the program's receive listener compares with (blanked there as "").
@MessageTag("")
public class CommandMessage extends MessageContent {
	private String name;
	private String data;

	public static CommandMessage obtain(String name, String data) {
		CommandMessage message = new CommandMessage();
		message.name = name;
		message.data = data;
		return message;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}
}
