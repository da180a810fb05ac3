package bus

import com.selrabex.jimbo2023.app.dto.LocationModel

/**
 * Published when a server was picked: its location and its index in the location's servers.
 */
class PassServerDataEvent(val location: LocationModel, val serverIndex: Int)
