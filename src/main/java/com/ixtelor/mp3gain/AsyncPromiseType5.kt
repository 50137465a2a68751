package com.ixtelor.mp3gain

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Supplies the Promise parameter type of the async function.
internal object AsyncPromiseType5 : () -> KType {
    /**
     * typeOf keeps the full Promise type as a non-nullable Kotlin KType.
     */
    override fun invoke() = typeOf<Promise>()
}
