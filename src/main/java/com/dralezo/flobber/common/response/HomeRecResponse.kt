/*
 * Wraps a list of RecResponse items as one response body.
 */
package com.dralezo.flobber.common.response

data class HomeRecResponse(var response: List<RecResponse>)
