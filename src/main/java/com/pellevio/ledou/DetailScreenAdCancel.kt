/*
 * Resumes the suspended coroutine when invoked, but only while its continuation is still active.
 */
package com.pellevio.ledou

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** 广告结束：协程仍在等待时恢复执行 */
internal class DetailScreenAdCancel(private val c: CancellableContinuation<Unit>) : () -> Unit {
    override fun invoke() { if (c.isActive) c.resume(Unit) }
}
