package app.model

import b9.c_2

/**
 * Minute and count limits are nullable Ints defaulting to 0, so check for null before comparing
 * them with elapsed minutes or daily counts.
 */
data class Means(
    @c_2("autoDisassembleMinute")
    val autoDisassembleMinute: Int? = 0, // 广告休眠多久触发拆
    @c_2("dailyRecordId")
    val dailyRecordId: String? = "", // 拆信号
    @c_2("damageNation")
    val damageNation: String? = "", // 被拆信号
    @c_2("distributeType")
    val distributeType: String? = "", // 预加载广告类型
    @c_2("localProxy")
    val localProxy: Int? = 0, // 拆成功剩余次数
    @c_2("placardReinvigorateTime")
    val placardReinvigorateTime: Int? = 0, // 休眠多久再次加载广告，单位分钟
    @c_2("userQuotidianGreatestAdsDisplayFigure")
    val userQuotidianGreatestAdsDisplayFigure: Int? = 0, // 最大显示广告次数
    @c_2("userQuotidianGreatestAdsSlapFigure")
    val userQuotidianGreatestAdsSlapFigure: Int? = 0 // 最大展示广告点击次数
)
