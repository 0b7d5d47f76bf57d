// Stand-in for the sectioned RecyclerView adapter library (no registry serves it): a list made of
// sections, each with an optional header row followed by its item rows.
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SectionParameters private constructor(val itemViewWillBeProvided: Boolean, val headerResourceId: Int?) {
    class Builder {
        private var itemViewWillBeProvided = false
        private var headerResourceId: Int? = null

        fun itemViewWillBeProvided() = apply { itemViewWillBeProvided = true }
        fun headerResourceId(id: Int) = apply { headerResourceId = id }
        fun build() = SectionParameters(itemViewWillBeProvided, headerResourceId)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

abstract class Section(internal val parameters: SectionParameters) {
    private var hasHeader = true

    fun setHasHeader(hasHeader: Boolean) {
        // Here a header needs a header layout in the parameters; the library's setHasHeader keeps
        // the flag as given.
        this.hasHeader = hasHeader && parameters.headerResourceId != null
    }

    fun hasHeader() = hasHeader

    /** Rows of this section: the header, if shown, and the items. */
    fun getSectionItemsTotal() = getContentItemsTotal() + if (hasHeader) 1 else 0

    abstract fun getContentItemsTotal(): Int

    /** The item row's view, for sections whose parameters say it is provided. */
    open fun getItemView(parent: ViewGroup?): View = throw UnsupportedOperationException("No item view")

    abstract fun getItemViewHolder(view: View): RecyclerView.ViewHolder

    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    open fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view) {}

    open fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {}
}

class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sections = ArrayList<Section>()

    fun addSection(section: Section) {
        sections.add(section)
    }

    /** The section of an adapter position and the position within it (-1 for its header). */
    private fun locate(position: Int): Pair<Section, Int> {
        var start = 0
        for (section in sections) {
            val total = section.getSectionItemsTotal()
            if (position < start + total) {
                val inSection = position - start
                return section to (if (section.hasHeader()) inSection - 1 else inSection)
            }
            start += total
        }
        throw IndexOutOfBoundsException("Invalid position $position")
    }

    /** The position of an item within its section. */
    fun getPositionInSection(position: Int): Int = locate(position).second

    override fun getItemCount() = sections.sumOf { it.getSectionItemsTotal() }

    /** Two view types a section, in the order of the sections: its header, its items. */
    override fun getItemViewType(position: Int): Int {
        // The library keeps six view types per section, adding footer and loading, failed and
        // empty states, so its numbers differ.
        val (section, inSection) = locate(position)
        return sections.indexOf(section) * 2 + if (inSection < 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val section = sections[viewType / 2]
        return if (viewType % 2 == 0) {
            section.getHeaderViewHolder(LayoutInflater.from(parent.context).inflate(section.parameters.headerResourceId!!, parent, false))
        } else {
            // Item rows always come from getItemView here, where the library inflates its item
            // layout unless the view is provided.
            section.getItemViewHolder(section.getItemView(parent))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, inSection) = locate(position)
        if (inSection < 0) section.onBindHeaderViewHolder(holder) else section.onBindItemViewHolder(holder, inSection)
    }
}
