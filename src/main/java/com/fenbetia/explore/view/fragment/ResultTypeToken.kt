package com.fenbetia.explore.view.fragment

import app.reflect.TypeReference
import model.IpInfoResponse

/**
 * Parameterised with IpInfoResponse?; MapFragment returns this instance's type from
 * ApiCallback.resultType().
 */
class ResultTypeToken: TypeReference<IpInfoResponse?>() {
}
