/*
 * Integer codes for message delivery state: sending, sent, delivered.
 */
package ru.renrolor.app.chat

/** Статус доставки. */
object MessageDeliveryStatus {
    const val SENDING = 0
    const val SENT = 1
    const val DELIVERED = 2
}
