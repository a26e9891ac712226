/*
 * Stand-in for the framework's ChatRequest: a chat line at a table, free text or a message of the game's list (by
 * id); sent to one player, or to everyone (-1).
 */
package com.ralretia.req;

import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBRequest;

public class ChatRequest extends ProtobufRequest {

	public ChatRequest() {
	}

	/** Free text from the named sender. */
	public ChatRequest(String sender, String text, int to) {
		setPayload(PBRequest.Chat.payload, PBRequest.Chat.newBuilder().setSender(sender).setText(text).setTo(to).build());
	}

	/** A message of the list from the client's player, a lurker's seen by the lurkers only. */
	public ChatRequest(GameClient from, int msgId, int to, boolean lurking) {
		Player player = from.getPlayer();
		PBRequest.Chat.Builder chat = PBRequest.Chat.newBuilder().setMsgId(msgId).setTo(to).setLurking(lurking);
		if (player != null) {
			setPlayerID(player.getID());
			if (player.getName() != null) chat.setSender(player.getName());
		}
		setPayload(PBRequest.Chat.payload, chat.build());
	}

	/** The message's id in the list; -1 for free text. */
	public int getChatMsg() {
		return getPayload(PBRequest.Chat.payload).getMsgId();
	}

	/** The free text; null when none. */
	public String getChatMsgString() {
		PBRequest.Chat chat = getPayload(PBRequest.Chat.payload);
		return chat.hasText() ? chat.getText() : null;
	}

	public String getSender() {
		return getPayload(PBRequest.Chat.payload).getSender();
	}

	/** The player it is for; -1 for everyone. */
	public int getTo() {
		return getPayload(PBRequest.Chat.payload).getTo();
	}

	public boolean isLurking() {
		return getPayload(PBRequest.Chat.payload).getLurking();
	}
}
