package com.fenbetia.explore.view.fragment

import e9.a_2
import model.IpInfoResponse

/**
 * Parameterised with IpInfoResponse?; MapFragment returns this instance's d() from
 * ResultCallback.type().
 */
class ResultTypeToken: a_2<IpInfoResponse?>() {
}
