// Stand-in for Play services' TaskCompletionSource.
package tasks;

public final class TaskCompletion {
}
