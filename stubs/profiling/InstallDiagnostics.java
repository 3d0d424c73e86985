// Stand-in for androidx.profileinstaller's DiagnosticsCallback.
package profiling;

public interface InstallDiagnostics {
    void onDiagnosticReceived();

    void onResultReceived(int code, Object data);
}
