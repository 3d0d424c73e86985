// Stand-in for the bundled flow interface: kotlinx.coroutines' Flow.
package flow

typealias ValueFlow = kotlinx.coroutines.flow.Flow<Any?>
