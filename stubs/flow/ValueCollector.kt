// Stand-in for the bundled collector interface: kotlinx.coroutines' FlowCollector.
package flow

typealias ValueCollector = kotlinx.coroutines.flow.FlowCollector<Any?>
