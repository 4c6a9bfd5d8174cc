/*
 * Builds the consent dialog body as one string: the vendor names joined by 、, the data those SDKs
 * may collect, what each button does, and finally the privacy policy URL.
 */
package com.pellevio.ledou.ads

/**
 * 隐私合规文案（纯逻辑，无 Android 依赖）。
 */
object ConsentText {

    /**
     * 同意弹窗正文。`vendors` 为接入的第三方 SDK 名称，`policyUrl` 为隐私政策地址。
     */
    fun body(vendors: List<String>, policyUrl: String): String =
        buildString {
            // An empty vendors list leaves nothing between the colon and the full stop.
            append("追光的广告由以下第三方 SDK 提供：").append(vendors.joinToString("、")).append("。")
            append("\n\n为展示和统计广告、防止作弊，这些 SDK 可能收集：设备标识（Android ID / OAID 等）、")
            append("设备型号与系统版本、网络与运营商信息、广告展示与点击记录，以及应用运行所需的粗略环境信息。")
            append("\n\n点「同意并继续」后才会初始化这些 SDK；")
            append("点「不同意，不看广告」则不加载任何广告，影视功能不受影响。")
            append("你可以随时在「设置 → 广告与隐私」更改选择。")
            append("\n\n完整说明见隐私政策：").append(policyUrl)
        }
}
