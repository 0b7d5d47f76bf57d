/*
 * Widgets for the reservation list. A RecyclerView swaps itself with an empty view, based on the
 * adapter's count and a progress flag. An item decoration spaces the rows, and a label colours a
 * reservation's status text.
 */
package com.tornelia.icedroidplus.core.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription

/**
 * RecyclerView that shows its empty view instead of itself when the adapter has no rows, and
 * neither while its first load is in progress.
 */
class EmptyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var emptyView: View? = null
    /**
     * Starts true, so the empty view stays hidden until setProgressShowing(false) is called.
     */
    private var progressShowing = true

    /**
     * Only these three callbacks can change the item count; moves and in-place changes leave it as
     * it was.
     */
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = updateEmptyView()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyView()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyView()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Unregistering from the previous adapter first keeps a replaced adapter from still
        // toggling this view.
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        updateEmptyView()
    }

    fun setEmptyView(emptyView: View?) {
        this.emptyView = emptyView
        updateEmptyView()
    }

    fun setProgressShowing(showing: Boolean) {
        progressShowing = showing
        updateEmptyView()
    }

    private fun updateEmptyView() {
        // Empty while loading hides both views; empty when not loading shows only the empty view;
        // any rows show only the list.
        val empty = (adapter?.itemCount ?: 0) == 0
        emptyView?.visibility = if (empty && !progressShowing) View.VISIBLE else View.GONE
        visibility = if (empty) View.GONE else View.VISIBLE
    }
}

/** Space between the rows of a list, from a dimension resource. */
class ListItemsGapDecoration(@DimenRes gapRes: Int, context: Context) : RecyclerView.ItemDecoration() {
    private val gap = context.resources.getDimensionPixelSize(gapRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only rows after the first get a top gap, so 3 rows get 2 gaps. A view with no adapter
        // position (−1) gets none.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = gap
    }
}

/** The coloured label of a reservation's state in the reservation list. */
class CheckInStatusLabel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextViewPlus(context, attrs) {
    private fun show(node: String, @ColorRes background: Int, @ColorRes text: Int) {
        this.text = getIceDescription(context, node)
        setTextColor(ContextCompat.getColor(context, text))
        this.background = GradientDrawable().apply {
            // A 12 dp corner radius converted to pixels, for example 36 px at density 3.
            cornerRadius = 12 * resources.displayMetrics.density
            setColor(ContextCompat.getColor(context, background))
        }
    }

    /**
     * Each status picks its description key, its background colour and its text colour.
     */
    fun asCanCheckIn() = show("statusCanCheckIn", R.color.green, R.color.white)
    fun asUpcoming() = show("statusUpcoming", R.color.gray_light, R.color.black)
    fun asMobileKey() = show("statusMobileKey", R.color.blue_light, R.color.black)
    fun asCheckedIn() = show("statusCheckedIn", R.color.green_light, R.color.black)
    fun asCheckedOut() = show("statusCheckedOut", R.color.gray, R.color.white)
}
