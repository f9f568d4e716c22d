// Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility (AWS SDK for
// Android 2.6). S3 is Amazon's service; here upload(bucket, key, file) copies the file into the
// app's files directory as s3/<bucket>/<key> and then, on the main thread, reports IN_PROGRESS,
// the bytes copied and COMPLETED to the observer's listener (or onError and FAILED when the copy
// fails). The reports are posted, so a listener set right after upload() hears all of them.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferUtility {
    private static int nextId = 1;

    private final Context context;

    private TransferUtility(Context context) {
        this.context = context;
    }

    /** The SDK's older constructor (CommunityUpdateFragment); same as the builder. */
    public TransferUtility(AmazonS3 s3, Context context) {
        this(context.getApplicationContext());
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;

        public Builder s3Client(AmazonS3 s3Client) {
            return this;
        }

        public Builder context(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(context);
        }
    }

    public TransferObserver upload(String bucket, String key, File file) {
        final TransferObserver observer = new TransferObserver(nextId++);
        final File stored = new File(context.getFilesDir(), "s3/" + bucket + "/" + key);
        long copied = 0;
        IOException failure = null;
        try {
            copied = copy(file, stored);
        } catch (IOException e) {
            failure = e;
        }
        final long bytes = copied;
        final IOException error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TransferListener listener = observer.getListener();
                if (listener == null) {
                    return;
                }
                listener.onStateChanged(observer.getId(), TransferState.IN_PROGRESS);
                if (error != null) {
                    listener.onError(observer.getId(), error);
                    listener.onStateChanged(observer.getId(), TransferState.FAILED);
                    return;
                }
                if (bytes > 0) {
                    listener.onProgressChanged(observer.getId(), bytes, bytes);
                }
                listener.onStateChanged(observer.getId(), TransferState.COMPLETED);
            }
        });
        return observer;
    }

    private static long copy(File from, File to) throws IOException {
        File folder = to.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        long total = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
            }
        }
        return total;
    }
}
