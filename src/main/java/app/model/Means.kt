/*
 * Carries ad timing and limit settings parsed from JSON: minute intervals, a remaining count and
 * daily display and click caps.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Numeric fields default to 0 and text fields to empty, so a missing key reads as zero or empty
 * text rather than null.
 */
data class Means(
    @SerializedName("autoDisassembleMinute")
    val autoDisassembleMinute: Int? = 0, // 广告休眠多久触发拆
    @SerializedName("dailyRecordId")
    val dailyRecordId: String? = "", // 拆信号
    @SerializedName("damageNation")
    val damageNation: String? = "", // 被拆信号
    @SerializedName("distributeType")
    val distributeType: String? = "", // 预加载广告类型
    @SerializedName("localProxy")
    val localProxy: Int? = 0, // 拆成功剩余次数
    @SerializedName("placardReinvigorateTime")
    val placardReinvigorateTime: Int? = 0, // 休眠多久再次加载广告，单位分钟
    @SerializedName("userQuotidianGreatestAdsDisplayFigure")
    val userQuotidianGreatestAdsDisplayFigure: Int? = 0, // 最大显示广告次数
    @SerializedName("userQuotidianGreatestAdsSlapFigure")
    val userQuotidianGreatestAdsSlapFigure: Int? = 0 // 最大展示广告点击次数
)
