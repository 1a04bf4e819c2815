/*
 * Runs on IntentService's worker thread. It streams the URL in the "url" extra into getFilesDir(),
 * under the URL's last path segment, and reports percentages to the ResultReceiver passed in the
 * "receiver" extra. Once the copy ends or fails, it sends one final UPDATE_PROGRESS result with
 * progress 100. That result carries "path" only after a good copy, and DownloadReceiver uses it to
 * close its dialog and start the install.
 */
package ir.synerel.gem.Classes;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

// Downloads the new version named by the "url" extra to the app's own files, telling its "receiver" the progress
public class DownloadService extends IntentService {
    /**
     * Result code shared with DownloadReceiver, which ignores any other code.
     */
    public static final int UPDATE_PROGRESS = 8344;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String link = intent.getStringExtra("url");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        File file = new File(getFilesDir(), Uri.parse(link).getLastPathSegment());
        Bundle done = new Bundle();
        try {
            URLConnection connection = new URL(link).openConnection();
            // This is -1 when the server gives no length, and then no running progress is sent.
            int length = connection.getContentLength();
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    if (length > 0) {
                        Bundle progress = new Bundle();
                        // Scaled to 99 so only the final result reads 100. For example, 2048 of
                        // 4096 bytes gives 2048*99/4096 = 49. total is a long, so total*99 does
                        // not overflow on large files.
                        progress.putInt("progress", (int) (total * 99 / length));
                        receiver.send(UPDATE_PROGRESS, progress);
                    }
                }
            }
            // Only this app can write its files; the system's installer may read the package
            file.setReadable(true, false);
            // Reached only when the copy finished without an exception, so a failed download
            // reports no path.
            done.putString("path", file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent on failure too, so the progress dialog always gets its closing 100.
        done.putInt("progress", 100);
        receiver.send(UPDATE_PROGRESS, done);
    }
}
