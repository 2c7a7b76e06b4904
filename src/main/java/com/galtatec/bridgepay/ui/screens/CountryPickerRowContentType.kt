package com.galtatec.bridgepay.ui.screens

// Maps a list index to the content type of the item at that index.
class CountryPickerRowContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    /**
     * Rows with equal content types can reuse each other's layout when scrolled.
     */
    override fun invoke(it: Int): Any? = contentType(items[it])
}
