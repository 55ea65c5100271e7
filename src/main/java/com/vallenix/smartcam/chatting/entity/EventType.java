/*
 * Names four chat event kinds: conversation created or deleted, draft, friend added.
 */
package com.vallenix.smartcam.chatting.entity;

public enum EventType {

    createConversation,

    deleteConversation,

    draft,

    addFriend;
}
