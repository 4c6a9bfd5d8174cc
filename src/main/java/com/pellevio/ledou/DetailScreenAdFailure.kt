/*
 * Invokes whichever callback the shared reference holds at call time, ignoring the Throwable.
 */
package com.pellevio.ledou

import kotlin.jvm.internal.Ref

/** 等待被取消时撤销广告 */
internal class DetailScreenAdFailure(private val cancelAd: Ref.ObjectRef<() -> Unit>) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) { cancelAd.element.invoke() }
}
