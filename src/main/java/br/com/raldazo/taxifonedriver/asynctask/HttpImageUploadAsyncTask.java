/*
 * Shrinks an image so its longer side is 800 px, saves it as a JPEG in the cache and sends it as a
 * multipart POST while ProgressDialogAsyncTask shows its dialog. The Builder fills the fields and
 * then calls execute. doInBackground resizes the image, adds a token field, a "directory/name"
 * field and the file part, and then checks the status. Any exception, including a status other
 * than 200 turned into UploadException, is stored in error and makes the result false. onSuccess
 * then calls the completion callback on true and the error callback on false.
 */
package br.com.raldazo.taxifonedriver.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.util.Consumer;

import br.com.raldazo.taxifonedriver.util.MultipartUtility;
import br.com.raldazo.taxifonedriver.util.ProgressDialogAsyncTask;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class HttpImageUploadAsyncTask extends ProgressDialogAsyncTask<Boolean> {

    private static final String TAG = HttpImageUploadAsyncTask.class.getSimpleName();
    
    private static final String UPLOAD_URL_PROD = "https://upload-host.example/portal/file/upload";
    private static final String UPLOAD_URL_DEV = "http://192.168.0.100/portal/file/upload";
    /** Upload host, as "host" or "host:port", put in place of upload-host.example. */
    public static String UPLOAD_HOST = "upload-host.example";

    private File imageFile;
    private String uploadDirectory;
    private String uploadFileName;
    private Consumer<Boolean> onCompleteCallback;
    private Consumer<Throwable> onErrorCallback;
    /**
     * Set only in the catch block. onSuccess uses it to decide whether to call the error callback.
     */
    private Throwable error;

    public HttpImageUploadAsyncTask(Activity activity, String message) {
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
            // Example: a 1600×1200 landscape gives 800/1600 = 0.5 and a new height of
            // round(1200×0.5) = 600, so the output is 800×600. Smaller images are scaled up.
            float imageProportion = maxBiggerImageSide / (float) originalBiggerImageSide;
            int newSmallerImageSide = Math.round(originalSmallerImageSide * imageProportion);
            int newBitmapWidth = heightHigherThanWidth ? newSmallerImageSide : maxBiggerImageSide;
            int newBitmapHeight = !heightHigherThanWidth ? newSmallerImageSide : maxBiggerImageSide;
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newBitmapWidth, newBitmapHeight, true);

            // uploadFileName is the temp file prefix, and File.createTempFile throws for a prefix
            // shorter than three characters.
            File compressedImageFile = File.createTempFile(this.uploadFileName, null, this.activity.getCacheDir());
            FileOutputStream fileOutputStream = new FileOutputStream(compressedImageFile);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // Only the host part of the URL is replaced. The https scheme and the path stay as
            // written.
            MultipartUtility multipartUtility = new MultipartUtility(UPLOAD_URL_PROD.replace("upload-host.example", UPLOAD_HOST), "UTF-8");

            //Add a post parameter
            multipartUtility.addFormField("token", "UPLOAD_TOKEN_PLACEHOLDER");
            // Directory and name are joined with a slash, so "drivers/photos" and "a.jpg" become
            // "drivers/photos/a.jpg". The server receives this path as a form field.
            multipartUtility.addFormField("fileName", String.format("%s/%s", this.uploadDirectory, this.uploadFileName));
            multipartUtility.addFilePart("file", compressedImageFile);

            // The status code and the response body are read only after finish.
            multipartUtility.finish();

            int statusCode = multipartUtility.getStatusCode();
            String responseBody = multipartUtility.getResponseBody();

            // Only 200 counts as success, so any other status, including other 2xx codes, goes to
            // the error callback.
            if (statusCode != 200) {
                // A null or empty body is replaced, for example with "HTTP Status 500", so the
                // exception message is never empty.
                if (!StringUtil.isNotNullOrEmpty(responseBody)) {
                    responseBody = "HTTP Status " + statusCode;
                }
                throw new UploadException(responseBody);
            }

            return true;

        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
            // Every path that returns false passes through this line, so on false error is always
            // set and onErrorCallback runs if it was given.
            this.error = e;
            return false;
        }

    }

    @Override
    protected void onSuccess(Boolean success) {
        if (success) {
            if (this.onCompleteCallback != null) {
                this.onCompleteCallback.accept(success);
            }
        } else {
            if (this.error != null && this.onErrorCallback != null) {
                this.onErrorCallback.accept(this.error);
            }
        }
    }

    public static class Builder {

        private HttpImageUploadAsyncTask task;

        public Builder(Activity activity, String message) {
            this.task = new HttpImageUploadAsyncTask(activity, message);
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
    
    /**
     * Unchecked. It is thrown inside the try block and caught there, so callers only see it
     * through onErrorCallback.
     */
    public static class UploadException extends RuntimeException { 
        public UploadException(String message) {
            super(message);
        }
    }

}
