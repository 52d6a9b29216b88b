/*
 * Base for flow operators that wrap an upstream flow and reuse ChannelFlow's channel machinery,
 * with a fast path that skips the channel when possible. collect tries that fast path first,
 * collectTo feeds upstream values into a producer's channel, and both reach the upstream through
 * ChannelFlowOperatorImpl.
 */
package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.newCoroutineContext

abstract class ChannelFlowOperator<S, T>(
    @JvmField val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    final override suspend fun collect(collector: FlowCollector<T>) {
        // Capacity -3: no buffer was requested, so the upstream may be collected without a channel
        if (capacity == -3) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(context)
            // The merged context equals the caller's, so the upstream is collected directly in the
            // current coroutine.
            if (newContext == collectContext) return (this as ChannelFlowOperatorImpl<T>).flow.collect(collector)
            // Same dispatcher: collect upstream in the new context without dispatching, emitting in the original one
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // Wrapping makes emissions resume in collectContext; a SendingCollector is passed
                // through unwrapped.
                return withContextUndispatched(newContext, block = { (this as ChannelFlowOperatorImpl<T>).flow.collect(it) }, value = if (collector !is SendingCollector) UndispatchedContextCollector(collector, collectContext) else collector, countOrElement = threadContextElements(newContext))
            }
        }
        // Any other case, including any requested buffer, goes through a channel.
        return super.collect(collector)
    }

    /**
     * Each upstream value is sent into the producer scope's channel.
     */
    final override suspend fun collectTo(scope: ProducerScope<T>): Unit = (this as ChannelFlowOperatorImpl<T>).flow.collect(SendingCollector(scope))

    /**
     * Renders as the upstream flow, an arrow, then ChannelFlow's own description.
     */
    final override fun toString(): String = "$flow -> ${super.toString()}"
}
