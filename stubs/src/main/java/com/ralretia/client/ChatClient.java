/*
 * Stand-in for the framework's client ChatClient: sends chat lines (a message of the game's list by its number, or
 * free text) to everyone at the table or in the lobby (to -1) or to one player, and shows those received on the
 * controller.
 */
package com.ralretia.client;

import com.ralretia.game.pb.PBRequest;
import com.ralretia.req.ChatRequest;
import com.ralretia.ui.controls.Controller;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatClient {

	private static final Logger log = LoggerFactory.getLogger(ChatClient.class);

	private final OnlineClient fClient;
	private final ConnectedUser fUser;

	public ChatClient(OnlineClient client, ConnectedUser user) {
		fClient = client;
		fUser = user;
	}

	/** A message of the game's list (numbered from 1) to the player to (-1: everyone). */
	public void chat(int msgId, int to) {
		try {
			fClient.send(Envelopes.request(PBRequest.Envelope.newBuilder().setType("ChatRequest")
					.setPlayerId(fUser.getPlayer().getId())
					.setExtension(PBRequest.Chat.payload, PBRequest.Chat.newBuilder()
							.setSender(sender()).setMsgId(msgId).setTo(to).build())
					.build()));
		} catch (IOException ioe) {
			log.error("Chat message " + msgId, ioe);
		}
	}

	/** Free text to the player to (-1: everyone). */
	public void chat(String text, int to) {
		if (text == null || text.isEmpty())
			return;
		fClient.send(new ChatRequest(sender(), text, to));
	}

	/** Shows a chat line received on the controller. */
	void received(ChatRequest chat, Controller controller) {
		if (controller == null)
			return;
		String text = chat.getChatMsgString();
		if (text != null)
			controller.chat(chat.getSender(), text);
		else if (chat.getChatMsg() != -1)
			controller.chat(chat.getSender(), chat.getChatMsg());
	}

	private String sender() {
		String name = fUser.getPlayer().getName();
		return name == null || name.isEmpty() ? fUser.getLogin() : name;
	}
}
