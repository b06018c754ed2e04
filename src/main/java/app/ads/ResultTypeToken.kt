/*
 * Captures the ConfigResponse type that AdCountdownController's fetch callback returns from
 * resultType.
 */
package app.ads

import app.model.ConfigResponse
import app.reflect.TypeReference

class ResultTypeToken : TypeReference<ConfigResponse>()
