/*
 * Adapts a per-item key function to a per-index one through items[index], so an out-of-range index
 * throws.
 */
package ru.renrolor.app.ui.screens

import kotlin.jvm.internal.Lambda

class ItemsDefaultKeyLambda<T>(
        private val key: (T) -> Any?,
        private val items: List<T>
) : Lambda<Any?>(1), (Int) -> Any? {

    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
