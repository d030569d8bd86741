package com.beldaro.chat.model;

/**
 * 消息体的基类
 *
 */
public abstract class ChatMessageBody {
}
