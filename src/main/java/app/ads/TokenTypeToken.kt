package app.ads

import app.model.MmtData
import app.reflect.TypeReference

/**
 * Supplies the MmtData type used by TokenCallback.resultType.
 */
class TokenTypeToken : TypeReference<MmtData>()
