// Stand-in for the bundled upstream flow: kotlinx.coroutines' Flow.
package flowsource

typealias UpstreamFlow = kotlinx.coroutines.flow.Flow<Any?>
