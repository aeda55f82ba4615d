/*
 * Adapts an (index, chat) key function to the index-only form a lazy list takes, fetching the chat
 * from items by index.
 */
package ru.renrolor.app.ui.screens

import ru.renrolor.app.chat.ChatSummary

class ChatListIndexedKeyFunction(
    private val key: (Int, ChatSummary) -> Any,
    private val items: List<ChatSummary>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key.invoke(index, items.get(index))
}
