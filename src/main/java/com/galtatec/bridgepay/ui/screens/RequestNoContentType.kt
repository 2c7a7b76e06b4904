package com.galtatec.bridgepay.ui.screens

// Default content type for the favourites list: none.
object RequestNoContentType : (Any?) -> Any? {
    /**
     * Always null, so every favourite row shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
