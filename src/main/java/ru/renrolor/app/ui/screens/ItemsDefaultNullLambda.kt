/*
 * A single shared function that ignores its argument and always returns null.
 */
package ru.renrolor.app.ui.screens

import kotlin.jvm.internal.Lambda

object ItemsDefaultNullLambda :
        Lambda<Nothing?>(1), (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}
