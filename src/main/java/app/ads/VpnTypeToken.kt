/*
 * Captures the ServerData type that VpnRepository.fetchRecords's callback returns from resultType.
 */
package app.ads

import app.model.ServerData
import app.reflect.TypeReference

class VpnTypeToken : TypeReference<ServerData>()
