/*
 * Callback for a tapped menu row, given its view and adapter position.
 */
package homescreen

import android.view.View

interface MenuItemClickCallback {
    fun onItemClick(view: View?, position: Int)
}
