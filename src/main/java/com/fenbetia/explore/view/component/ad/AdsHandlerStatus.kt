/*
 * Statuses that ad callbacks receive to report an ad's outcome.
 */
package com.fenbetia.explore.view.component.ad

enum class AdsHandlerStatus {
    ADS_SHOW,/*加载成功*/
    ADS_FAIL,/*加载失败*/
    ADS_CLICK,
    ADS_DIS;
}
