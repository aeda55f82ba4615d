/*
 * Content-type function for indexed list items. It looks up items[index], so an out-of-range index
 * throws, and it returns null for every chat.
 */
package ru.renrolor.app.ui.screens

import ru.renrolor.app.chat.ChatSummary

class ChatListIndexedContentTypeFunction(
    private val items: List<ChatSummary>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
