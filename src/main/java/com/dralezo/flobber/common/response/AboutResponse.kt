/*
 * Holds the fields of an about screen, all optional and mutable.
 */
package com.dralezo.flobber.common.response

data class AboutResponse(
        var content: String? = null,
        var copyright: String? = null,
        var name: String? = null,
        var version: String? = null,
        var image: String? = null
)
