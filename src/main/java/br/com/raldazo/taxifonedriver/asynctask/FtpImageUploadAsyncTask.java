/*
 * Shrinks an image file and uploads it over FTP while ProgressDialogAsyncTask shows its dialog.
 * The Builder fills the fields and calls execute. doInBackground decodes the file and scales it so
 * its longer side is 800 px. It writes the scaled image as a JPEG to a temp file in the cache,
 * enters or creates each segment of the upload path, uploads the file and deletes the temp file.
 * onSuccess passes the boolean result to the completion callback, and every failure in
 * doInBackground yields false.
 */
package br.com.raldazo.taxifonedriver.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.util.Consumer;

import br.com.raldazo.taxifonedriver.util.ProgressDialogAsyncTask;

import com.adeel.library.easyFTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FtpImageUploadAsyncTask extends ProgressDialogAsyncTask<Boolean> {

    private static final String TAG = FtpImageUploadAsyncTask.class.getSimpleName();
    /** Upload FTP host, as "host" or "host:port". */
    public static String FTP_HOST = "ftp.upload-host.example";
    private File imageFile;
    private String uploadDirectory;
    private String uploadFileName;
    private Consumer<Boolean> onCompleteCallback;
    private Consumer<Throwable> onErrorCallback;

    public FtpImageUploadAsyncTask(Activity activity, String message) {
        super(activity, message);
    }

    @Override
    protected Boolean doInBackground() {

        try {

            InputStream inputStream = new FileInputStream(this.imageFile);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            // A square image counts as landscape, so its width is taken as the longer side.
            boolean heightHigherThanWidth = bitmap.getWidth() < bitmap.getHeight();
            int originalBiggerImageSide = heightHigherThanWidth ?
                    bitmap.getHeight() : bitmap.getWidth();

            int maxBiggerImageSide = 800;
            int originalSmallerImageSide = heightHigherThanWidth ?
                    bitmap.getWidth() : bitmap.getHeight();
            // Example: a 3000×4000 portrait gives 800/4000 = 0.2 and a new width of
            // round(3000×0.2) = 600, so the output is 600×800. Images smaller than 800 px are
            // scaled up the same way.
            float imageProportion = maxBiggerImageSide / (float) originalBiggerImageSide;
            int newSmallerImageSide = Math.round(originalSmallerImageSide * imageProportion);
            int newBitmapWidth = heightHigherThanWidth ? newSmallerImageSide : maxBiggerImageSide;
            int newBitmapHeight = !heightHigherThanWidth ? newSmallerImageSide : maxBiggerImageSide;
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newBitmapWidth, newBitmapHeight, true);

            // uploadFileName is the temp file prefix, and File.createTempFile throws for a prefix
            // shorter than three characters, which leads to the false result.
            File compressedImageFile = File.createTempFile(this.uploadFileName, null, this.activity.getCacheDir());
            FileOutputStream fileOutputStream = new FileOutputStream(compressedImageFile);
            // Quality 100, so the file size depends only on the scaling.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            easyFTP ftpUploader = new easyFTP();
            ftpUploader.connect(FTP_HOST, "uploader@upload-host.example", "FTP_PASSWORD_PLACEHOLDER");
            // Segments are entered one by one, going down from the current directory. A missing
            // segment is created and then entered, and if either step fails the task returns
            // false.
            String[] uploadDirArray = this.uploadDirectory.split("/");
            for (String directory : uploadDirArray) {
                boolean setDirOk = ftpUploader.setWorkingDirectory(directory);
                if (!setDirOk) {
                    boolean makeDirOk = ftpUploader.makeDir(directory);
                    if (!makeDirOk) {
                        return false;
                    }
                    boolean secondSetDirOk = ftpUploader.setWorkingDirectory(directory);
                    if (!secondSetDirOk) {
                        return false;
                    }
                }
            }

            inputStream = new FileInputStream(compressedImageFile);
            // The file is stored under uploadFileName, not under the temp file's generated name.
            ftpUploader.uploadFile(inputStream, this.uploadFileName);

            compressedImageFile.delete();

            return true;

        } catch (Exception e) {
            // Any exception returns false, including the one that follows when decodeStream
            // returns null for a file that is not an image.
            Log.d(TAG, "erro inesperado", e);
            return false;
        }

    }

    @Override
    protected void onSuccess(Boolean success) {
        if (this.onCompleteCallback != null) {
            this.onCompleteCallback.accept(success);
        }
    }

    /**
     * Writes straight into the task's private fields, so all setters must be called before
     * execute.
     */
    public static class Builder {

        private FtpImageUploadAsyncTask task;

        public Builder(Activity activity, String message) {
            this.task = new FtpImageUploadAsyncTask(activity, message);
        }

        public Builder setImageFile(File imageFile) {
            this.task.imageFile = imageFile;
            return this;
        }

        public Builder setUploadDirectory(String uploadDirectory) {
            this.task.uploadDirectory = uploadDirectory;
            return this;
        }

        public Builder setUploadFileName(String uploadFileName) {
            this.task.uploadFileName = uploadFileName;
            return this;
        }

        public Builder setOnCompleteCallback(Consumer<Boolean> onCompleteCallback) {
            this.task.onCompleteCallback = onCompleteCallback;
            return this;
        }

        public Builder setOnErrorCallback(Consumer<Throwable> onErrorCallback) {
            this.task.onErrorCallback = onErrorCallback;
            return this;
        }

        public void execute() {
            this.task.execute();
        }
    }

}
