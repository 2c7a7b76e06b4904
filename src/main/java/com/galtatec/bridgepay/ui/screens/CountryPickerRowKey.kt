package com.galtatec.bridgepay.ui.screens

// Maps a list index to the key of the item at that index.
class CountryPickerRowKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    /**
     * An index outside items throws; keys must be unique or the list rejects them.
     */
    override fun invoke(it: Int): Any = key(items[it])
}
