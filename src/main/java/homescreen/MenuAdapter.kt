/*
 * Binds a list of MenuItem values to rows inflated from item_menu. RecyclerView calls
 * onCreateViewHolder to inflate a row and look up its icon and title views once. It then calls
 * onBindViewHolder to fill that row for a position, as often as rows are reused while scrolling.
 */
package homescreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.janavpn.jana2023vpn.R
import models.MenuItem

/**
 * Rows of the drawer menu: an icon and a title each (layout item_menu). Clicks are handled by
 * MenuTouchListener on the RecyclerView.
 */
class MenuAdapter(private val items: ArrayList<MenuItem>) :
    RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_menu_item_icon)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_menu_item_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row the parent's layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.ivIcon.setImageResource(item.icon)
        holder.tvTitle.text = item.title
    }

    /**
     * The count is read from the list on each call, so changes to the list show only after the
     * adapter is told about them.
     */
    override fun getItemCount(): Int = items.size
}
