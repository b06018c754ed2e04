package app.ads

import app.model.MMTDatta
import app.reflect.TypeReference

/**
 * Supplies the MMTDatta type used by TokenCallback.resultType.
 */
class TokenTypeToken : TypeReference<MMTDatta>()
