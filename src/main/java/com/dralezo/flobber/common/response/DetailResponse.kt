/*
 * Pairs one show's details with a list of further shows.
 */
package com.dralezo.flobber.common.response

import com.dralezo.flobber.common.TVInfo

class DetailResponse(
        val movie: TVInfo,
        val more: List<TVInfo>
)
