/*
 * One drawer menu row: a drawable resource id for the icon, and its title.
 */
package models

data class MenuItem(val icon: Int, val title: String)
