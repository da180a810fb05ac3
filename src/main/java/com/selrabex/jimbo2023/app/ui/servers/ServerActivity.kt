/*
 * Reads the locations from settings as Gson JSON and flattens them into one row for each location
 * and server index. A tapped position is mapped back through that same rows list. selectServer
 * then stores the pick in the location setting, in its index setting and, as a server address,
 * under MMKV's SELECTED_SERVER, before publishing the events and closing.
 */
package com.selrabex.jimbo2023.app.ui.servers

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import bus.EventBus
import bus.PassServerDataEvent
import bus.StopProxyEvent
import com.google.gson.Gson
import com.selrabex.jimbo2023.app.dto.LocationModel
import com.tencent.mmkv.MMKV
import homescreen.BaseActivity
import prefs.AppPreferences

/**
 * Lists every server of every location in LOCATIONS; a tap stores the pick and hands it to the
 * home screen.
 */
class ServerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When LOCATIONS holds no value, the result is an empty list and the screen shows no rows.
        val locations = AppPreferences.ConfigKeys.LOCATIONS.getString()
            ?.let { Gson().fromJson(it, Array<LocationModel>::class.java).toList() }
            .orEmpty()
        // Example: location A with 2 servers and B with 1 give the rows (A,0), (A,1), (B,0), so
        // list position 2 is B's first server.
        val rows = locations.flatMap { location -> location.servers.indices.map { location to it } }
        val list = ListView(this)
        list.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            rows.map { (location, index) -> "${location.name} · ${location.servers[index].name}" }
        )
        list.setOnItemClickListener { _, _, position, _ ->
            val (location, index) = rows[position]
            selectServer(location, index)
        }
        setContentView(list)
    }

    private fun selectServer(location: LocationModel, index: Int) {
        AppPreferences.ConfigKeys.SELECTED_LOCATION.setString(Gson().toJson(location))
        AppPreferences.ConfigKeys.SELECTED_LOCATION_SERVER_INDEX.setInt(index)
        // The VPN service reads this address when it starts, so it has to be written before a new
        // connection begins.
        MMKV.defaultMMKV()?.encode("SELECTED_SERVER", location.servers[index].address)
        // false means connected: the running connection stops before the new one starts
        if (!AppPreferences.ConfigKeys.CONNECTION_STATUS.getBoolean()) {
            // PublishSubject delivers on the calling thread, so listeners handle the stop before
            // the new server event published below.
            EventBus.publish(StopProxyEvent())
        }
        EventBus.publish(PassServerDataEvent(location, index))
        finish()
    }
}
