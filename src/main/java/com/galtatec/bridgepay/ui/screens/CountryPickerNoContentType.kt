package com.galtatec.bridgepay.ui.screens

// Default content type for list items: none.
object CountryPickerNoContentType : (Any?) -> Void? {
    /**
     * Returning null puts every row under one shared content type.
     */
    override fun invoke(it: Any?): Void? = null
}
