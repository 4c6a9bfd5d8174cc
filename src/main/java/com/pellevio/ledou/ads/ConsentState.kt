package com.pellevio.ledou.ads

/**
 * 用户对广告 SDK 的同意状态：
 * - [UNDECIDED]：尚未选择。
 * - [AGREED]：已同意。
 * - [DECLINED]：已拒绝（选「不同意，不看广告」）。
 */
enum class ConsentState(val v: Int) { UNDECIDED(0), AGREED(1), DECLINED(2) }
