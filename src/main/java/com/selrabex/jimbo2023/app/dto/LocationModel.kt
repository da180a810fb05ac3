package com.selrabex.jimbo2023.app.dto

/**
 * A location of the settings' server list, with its servers; read and written with Gson.
 */
data class LocationModel(val name: String, val flagUrl: String, val servers: List<Server>) {

    data class Server(val name: String, val address: String)
}
