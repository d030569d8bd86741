/*
 * Holds the action string of a command-type chat message.
 */
package com.beldaro.chat.model;

/**
 * cmd 命令类消息体
 *
 */
public class ChatCmdMessageBody extends ChatMessageBody{
	public String action;
}
