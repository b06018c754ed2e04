/*
 * Lists ad placements, each tied to an integer value, and maps each constant to a Chinese display
 * label through label(). The values are not contiguous: I_RESULT_BACK is 121 and B_MAPS is 71.
 */
package com.fenbetia.explore.toolbox.model

enum class AdsPlace(val value: Int) {
    I_COOL(0),/*冷启动--插页*/
    I_SUCCESS(1),/*成功--插页*/
    I_DIS(2),/*断开--插页*/
    B_HOME(3),/* 首页--原生*/
    B_RESULT(4),/* 结果--原生*/
    I_HOME(5),/*返回--插页*/
    I_HOT(6),/*热启动--插页*/
    I_RESULT_BACK(121),
    B_MAPS(71),/*地图--原生*/ ;

    companion object {
        fun label(value: AdsPlace): String {
            return when (value) {
                I_COOL -> "冷启动-插页"
                I_SUCCESS -> "成功-插页"
                I_DIS -> "断开-插页"
                B_HOME -> "首页-原生"
                B_RESULT -> "结果-原生"
                I_HOT -> "热启动-插页"
                I_HOME -> "返回-插页"
                I_RESULT_BACK -> "报告页返回-插页"
                B_MAPS -> "地图-原生"
                else -> "未知"
            }
        }
    }
}
