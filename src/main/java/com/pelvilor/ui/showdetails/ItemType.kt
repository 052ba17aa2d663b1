/*
 * Row kinds in the show details list; the adapter uses each ordinal as a view type.
 */
package com.pelvilor.ui.showdetails

enum class ItemType {
  DESCRIPTION, POST
}
