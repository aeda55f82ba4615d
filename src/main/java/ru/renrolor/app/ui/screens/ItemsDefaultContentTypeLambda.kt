/*
 * Turns a per-item content-type function into a per-index one by looking up items[index]; an index
 * outside the list throws.
 */
package ru.renrolor.app.ui.screens

import kotlin.jvm.internal.Lambda

class ItemsDefaultContentTypeLambda<T>(
        private val contentType: (T) -> Any?,
        private val items: List<T>
) : Lambda<Any?>(1), (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType.invoke(
        items[index]
    )
}
