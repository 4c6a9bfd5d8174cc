package com.pellevio.ledou

/** 撤销广告的默认空操作 */
internal val DetailScreenCancelAd = {}
