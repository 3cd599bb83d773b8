/*
 * Builds the query map for APIClient calls; putting a key again replaces its value but keeps its
 * first position.
 */
package com.dralezo.flobber.base

/**
 * Query parameters of one API call, sent in the order they were put.
 */
class CommonParam {
    val params: MutableMap<String, String> = LinkedHashMap()

    fun put(key: String, value: String) {
        params[key] = value
    }
}
