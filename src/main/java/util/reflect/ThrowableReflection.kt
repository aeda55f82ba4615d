/*
 * Looks up the public Throwable.addSuppressed(Throwable) method once by reflection, when the
 * object is first used, and stores null if no match exists. The scan stops early once both
 * getSuppressed and addSuppressed have been found. The getSuppressed match serves only that early
 * exit.
 */
package util.reflect

import java.lang.reflect.Method

object ThrowableReflection {
    val addSuppressedMethod: Method?


    init {
        val methods: Array<Method> = Throwable::class.java.methods
        var getSuppressedMethodHolder: Method? = null
        var addSuppressedMethodHolder: Method? = null
        for (method in methods) {
            when (method.name) {
                "getSuppressed" -> {
                    getSuppressedMethodHolder = method
                }

                "addSuppressed" -> {
                    val parameters: Array<Class<*>> = method.parameterTypes
                    // Skips any addSuppressed overload whose parameters are not exactly one
                    // Throwable.
                    if (parameters.size == 1 && parameters[0] == Throwable::class.java) {
                        addSuppressedMethodHolder = method
                    }
                }

                else -> {
                    // Skips the early-exit check for unrelated methods.
                    continue
                }
            }
            if (getSuppressedMethodHolder != null && addSuppressedMethodHolder != null) {
                break
            }
        }
        addSuppressedMethod = addSuppressedMethodHolder

    }

}
