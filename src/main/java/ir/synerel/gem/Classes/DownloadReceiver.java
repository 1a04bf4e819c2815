/*
 * Receives DownloadService's results on the given handler's thread and drives S.mProgressDialog,
 * which must already exist when the first result arrives. A result carrying 100 closes the dialog
 * and, if it also carries a path, opens that file with the package installer.
 */
package ir.synerel.gem.Classes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.io.File;

// Moves S.mProgressDialog with DownloadService's progress; when the file is whole, asks the system to install it
public class DownloadReceiver extends ResultReceiver {

    public DownloadReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == DownloadService.UPDATE_PROGRESS) {
            int progress = resultData.getInt("progress");
            S.mProgressDialog.setProgress(progress);
            // Running progress is capped at 99, so 100 comes only in the last result. A failed
            // download sends 100 with no path, so the dialog closes but nothing installs.
            if (progress == 100) {
                S.mProgressDialog.dismiss();
                String path = resultData.getString("path");
                if (path != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    // NEW_TASK is needed because S.context is the application context set by App,
                    // not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    S.context.startActivity(intent);
                }
            }
        }
    }
}
