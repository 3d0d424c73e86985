// Stand-in for the profile installer's diagnostics callback.
package profiling;

public interface InstallDiagnostics {
    void onDiagnosticReceived();

    void onResultReceived(int code, Object data);
}
