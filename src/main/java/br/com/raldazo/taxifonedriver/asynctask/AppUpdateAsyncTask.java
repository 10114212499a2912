/*
 * Downloads an update APK over HTTP into the app's files, reporting progress to a ProgressBar and
 * a listener. doInBackground runs downloadFile, which streams the response in 1024-byte chunks and
 * publishes the bytes read so far and the total length after each chunk. onProgressUpdate applies
 * those values on the UI thread. onPostExecute calls downloadCompleted on success and
 * updateNotAvailable after any exception.
 */
package br.com.raldazo.taxifonedriver.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

    public interface AppUpdateAsynkTaskListener {
        void downloadInProgress();
        void downloadCompleted();
        void updateNotAvailable();
    }

    public static final String TAG = "AppUpdateUtil";
    private String fileUrl;
    private String apkName;
    private Context context;
    private ProgressBar progressBar;
    private AppUpdateAsynkTaskListener listener;

    public AppUpdateAsyncTask(Context context, String fileUrl, String apkName, ProgressBar progressBar, AppUpdateAsynkTaskListener listener) {
        this.fileUrl = fileUrl;
        this.apkName = apkName;
        this.context = context;
        this.progressBar = progressBar;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        try {
            downloadFile(fileUrl, apkName);
            // After the download, a progress of (0, 0) is published, which sets the bar to empty
            // and calls downloadInProgress once more.
            publishProgress(0, 0);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot download update file.", e);
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if ( listener != null ) {
            this.listener.downloadInProgress();
        }
        // values[0] is the number of bytes read so far and values[1] is the content length. The
        // content length is -1 when the server sends no length.
        progressBar.setProgress(values[0]);
        progressBar.setMax(values[1]);
    }

    @Override
    protected void onPostExecute(Boolean completed) {
        if ( completed ) {
            if ( listener != null ) {
                this.listener.downloadCompleted();
            }
        } else {
            if ( listener != null ) {
                this.listener.updateNotAvailable();
            }
        }
    }

    private void downloadFile(String url, String fileName) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setRequestMethod("GET");
        // An empty Accept-Encoding asks for an uncompressed body, so the content length counts the
        // same bytes that the loop reads.
        connection.setRequestProperty("Accept-Encoding", "");
        connection.connect();

        FileOutputStream outputStream;
        // From Android N onward, world-readable mode throws an exception, so private mode is used
        // there. Older versions write the file world-readable so other apps can read it.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        } else {
            outputStream = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
        }

        InputStream inputStream = connection.getInputStream();
        int totalLength = connection.getContentLength();
        byte[] buffer = new byte[1024];
        int bytesRead;
        int readLength = 0;

        // read returns -1 at the end of the stream. The loop also stops on a read of 0.
        while ( (bytesRead = inputStream.read(buffer)) > 0 ) {
            outputStream.write(buffer, 0, bytesRead);
            readLength += bytesRead;
            publishProgress(readLength, totalLength);
        }
        // Closed only after a full read. An exception before this point skips the close.
        outputStream.close();
    }

}
