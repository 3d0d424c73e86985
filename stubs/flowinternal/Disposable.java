// Stand-in for kotlinx's marker interface of flows whose collection checks cancellation itself.
package flowinternal;

public interface Disposable {
}
