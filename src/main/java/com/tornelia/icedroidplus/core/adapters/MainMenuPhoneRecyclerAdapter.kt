/*
 * Renders the phone main menu as a RecyclerView of typed rows. Each DataRow case maps to one view
 * type, onCreateViewHolder builds a bare view for that type in code, and onBindViewHolder casts
 * the holder's itemView back to that view to fill it. ListAdapter diffs each submitted row list
 * with DIFF, so the menu changes through submitList rather than by editing a list in place. View
 * types and row cases must stay in step, since a mismatch shows up as a failed cast at bind time.
 */
package com.tornelia.icedroidplus.core.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tornelia.android.widget.ExpandedGridView
import com.tornelia.icedroidplus.core.constants.IDNodes
import com.tornelia.icedroidplus.core.domain.CardMenu
import com.tornelia.icedroidplus.core.domain.GenericMenu
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener
import com.tornelia.icedroidplus.core.widget.CheckerboardMenuRowLayout

/**
 * The phone main menu: the carousel first, then the checkerboard rows, a "more menus" footer, and
 * the rows of plain menu items. Every tap goes to the menu item click listener.
 */
class MainMenuPhoneRecyclerAdapter(
    private val context: Context,
    private val clickListener: MainMenuItemClickListener
) : ListAdapter<MainMenuPhoneRecyclerAdapter.DataRow, RecyclerView.ViewHolder>(DIFF) {

    /**
     * The row kinds the menu is made of; each case maps to one view type in getItemViewType, and
     * data-class equality is what DIFF's content check compares.
     */
    sealed class DataRow {
        data class CarouselRow(val menus: List<CardMenu>) : DataRow()
        data class CheckerboardRow(val menu: CardMenu, val direction: CheckerboardMenuRowLayout.Direction) : DataRow()
        object CheckerboardFooterRow : DataRow()
        data class MenuItemsRow(val menus: List<GenericMenu>) : DataRow()
    }

    /**
     * Built from the adapter's context and handed to every carousel pager adapter created here.
     */
    private val theme = IceThemeUtils(context)

    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is DataRow.CarouselRow -> TYPE_CAROUSEL
        is DataRow.CheckerboardRow -> TYPE_CHECKERBOARD
        DataRow.CheckerboardFooterRow -> TYPE_FOOTER
        is DataRow.MenuItemsRow -> TYPE_MENU_ITEMS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = when (viewType) {
            TYPE_CAROUSEL -> ViewPager2(context).apply {
                adapter = CardMenuCarouselPagerAdapter(theme) {
                    // The lambda reads currentItem when the tap happens, so it reports the page
                    // showing then, not the page at creation.
                    clickListener.onItemClick((adapter as CardMenuCarouselPagerAdapter).getItem(currentItem))
                }
            }
            TYPE_CHECKERBOARD -> CheckerboardMenuRowLayout(context)
            TYPE_FOOTER -> TextView(context)
            else -> ExpandedGridView(context).apply {
                numColumns = 2
                // The menu click listener doubles as the grid's item-click listener, so grid taps
                // reach the same handler as carousel and checkerboard taps.
                onItemClickListener = clickListener
            }
        }
        // Full width and content height, set here because these views are built in code with no
        // layout params of their own.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A bare holder: binding reaches its view through itemView and a cast, so nothing is
        // cached per row.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = getItem(position)) {
            is DataRow.CarouselRow -> (holder.itemView as ViewPager2).run {
                // An empty carousel row stays in the list but is hidden, so positions do not
                // shift; its pager still receives the empty list.
                visibility = if (row.menus.isEmpty()) View.GONE else View.VISIBLE
                (adapter as CardMenuCarouselPagerAdapter).replaceMenus(row.menus)
            }
            is DataRow.CheckerboardRow -> (holder.itemView as CheckerboardMenuRowLayout).run {
                bind(row.menu, row.direction)
                // Set on every bind because a recycled checkerboard view may have shown another
                // menu before.
                setOnClickListener { clickListener.onItemClick(row.menu) }
            }
            DataRow.CheckerboardFooterRow -> (holder.itemView as TextView).text =
                IceDescriptions.get(IDNodes.ID_HOME_GROUP, IDNodes.ID_HOME_MORE_MENUS)
            is DataRow.MenuItemsRow -> (holder.itemView as ExpandedGridView).adapter = MenuAdapter(context, row.menus)
        }
    }

    companion object {
        private const val TYPE_CAROUSEL = 0
        private const val TYPE_CHECKERBOARD = 1
        private const val TYPE_FOOTER = 2
        private const val TYPE_MENU_ITEMS = 3

        private val DIFF = object : DiffUtil.ItemCallback<DataRow>() {
            // Rows are the same item when they are of the same kind, and checkerboard rows also
            // need the same menu. So a new carousel row is rebound in place, while a checkerboard
            // row with another menu counts as a removal plus an insert.
            override fun areItemsTheSame(oldItem: DataRow, newItem: DataRow) =
                oldItem::class == newItem::class && (oldItem !is DataRow.CheckerboardRow || oldItem.menu == (newItem as DataRow.CheckerboardRow).menu)

            // Data-class equality compares every field, so a checkerboard row whose direction
            // alone changed is still rebound; the footer object always equals itself.
            override fun areContentsTheSame(oldItem: DataRow, newItem: DataRow) = oldItem == newItem
        }
    }
}
