package com.dralezo.flobber.module.main

import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.common.response.ConfigResponse
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * Saves the config on whatever thread subscribes, which is io in loadConfig. It emits
 * no items and completes once the save returns.
 */
internal class ConfigSaver(private val response: ConfigResponse?) : FlowableOnSubscribe<String?> {
    override fun subscribe(emitter: FlowableEmitter<String?>) {
        ConfigManager.getInstance().saveConfigFromServer(response)
        // 完成发射
        emitter.onComplete()
    }

}
