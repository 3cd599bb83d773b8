/*
 * Gives Gson the List<RecResponse> type for parsing cached recommendation JSON.
 */
package com.dralezo.flobber.module.main

import com.dralezo.flobber.common.response.RecResponse
import com.google.gson.reflect.TypeToken

class ListTypeToken : TypeToken<List<RecResponse>>()
