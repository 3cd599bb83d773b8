/*
 * Gson type token for a List<String>, used to deserialize stored search history.
 */
package com.dralezo.flobber.module.main

import com.google.gson.reflect.TypeToken

internal class HistoryListToken : TypeToken<List<String>>()
