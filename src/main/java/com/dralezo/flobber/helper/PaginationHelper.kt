/*
 * Converts digit strings to int arrays and copies pagination counts from response headers into a
 * Page.
 */
package com.dralezo.flobber.helper

import com.eldevik.framework.base.Page
import okhttp3.Headers

class PaginationHelper {
    companion object {
        fun parseDigits(text: String): IntArray {
            val size = text.length

            val digits = IntArray(size)

            for (i in 0 until size) {
                // Non-digit characters are not rejected: Latin letters give 10 to 35, and
                // characters with no numeric value give -1.
                digits[i] = Character.getNumericValue(text.get(i))
            }

            return digits
        }

        fun applyPaginationHeaders(page: Page, headers: Headers) {
            // A missing header throws at !!, and a non-numeric one throws NumberFormatException.
            // Fields set before the failure keep their new values.
            page.totalCount = Integer.parseInt(headers.get("X-Pagination-Total-Count")!!)
            page.perPage = Integer.parseInt(headers.get("X-Pagination-Per-Page")!!)
            page.currentPage = Integer.parseInt(headers.get("X-Pagination-Current-Page")!!)
            page.countPage = Integer.parseInt(headers.get("X-Pagination-Page-Count")!!)
        }
    }
}
