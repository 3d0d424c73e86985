// Stand-in for the profile installer. ART's profile directories are out of reach, so it copies
// the app's baseline profile asset into its files and reports the result codes the real one uses.
package f1;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;

import profiling.InstallDiagnostics;

public final class f_2 {
    /** Diagnostics that drop every report. */
    public static final InstallDiagnostics a = new InstallDiagnostics() {
        @Override
        public void onDiagnosticReceived() { }

        @Override
        public void onResultReceived(int code, Object data) { }
    };

    private f_2() { }

    /** 1 written, 2 already written (unless forced), 6 no profile asset, 7 write failed. */
    public static void t(Context context, Executor executor, InstallDiagnostics diagnostics, boolean force) {
        File target = new File(context.getFilesDir(), "baseline.prof");
        int code;
        Object data = null;
        // Only the file's presence counts as already written here; the profile installer instead
        // checks a marker against the package's last update time.
        if (target.exists() && !force) {
            code = 2;
        } else {
            try (InputStream in = context.getAssets().open("dexopt/baseline.prof")) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                code = 1;
            } catch (FileNotFoundException e) {
                code = 6;
                data = e;
            } catch (IOException e) {
                code = 7;
                data = e;
            }
        }
        int result = code;
        Object extra = data;
        executor.execute(() -> diagnostics.onResultReceived(result, extra));
    }
}
