/*
 * Forwards playable metric calls to an IAdMetricService built in init from a
 * DefaultMetricServiceConfig; before init, every call does nothing because service is null.
 */
package com.tencent.ams.playable

import android.content.Context
import com.tencent.ams.monitor.metric.AdMetricServiceBuilder
import com.tencent.ams.monitor.metric.IAdMetricService
import com.tencent.ams.playable.metric.IPlayableMetricService
import com.tencent.ams.playable.metric.MetricItem
import com.tencent.ams.playable.metric.MetricServiceConfig
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

internal class DefaultMetricService : IPlayableMetricService {

    private var service: IAdMetricService? = null

    override fun init(context: Context?, config: MetricServiceConfig) {
        // Calling init again replaces the previous service without shutting it down.
        service = AdMetricServiceBuilder
            .build(DefaultMetricServiceConfig(config))
    }

    override fun setReportEnabled(context: Context?, enabled: Boolean) {
        // Each call wraps the context in a new WeakReference, even when the context is null.
        service?.setReportEnabled(WeakReference(context), enabled)
    }

    override fun handle(context: Context?, metrics: MutableList<MetricItem>) {
        // Wraps each item in DefaultMetricItem, then copies the result into a CopyOnWriteArrayList
        // for the service.
        val items = metrics.map { DefaultMetricItem(it) }
        service?.handle(
            WeakReference(context),
            CopyOnWriteArrayList(items)
        )
    }

    override fun flush(context: Context?) {
        service?.flush(WeakReference(context))
    }

    override fun shutdown(context: Context?) {
        service?.shutdownSafely(WeakReference(context))
    }

}
