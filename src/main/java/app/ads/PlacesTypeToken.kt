/*
 * Captures the AdsResponse type that AdListController's fetch callback returns from resultType.
 */
package app.ads

import app.model.AdsResponse
import app.reflect.TypeReference

class PlacesTypeToken : TypeReference<AdsResponse>()
