/*
 * Downloads a URL to a file on a background worker and reports percentage progress to an optional
 * ResultReceiver. runDownload packs the source, destination and receiver into an Intent and starts
 * the service. onHandleIntent reads them back and streams the response in 1 KB chunks to the file.
 * When the length is known it sends a progress Bundle under UPDATE_PROGRESS after each chunk, and
 * it sends a final 100 once the transfer ends.
 */
package it.zalvanex.bitride.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadIntentService extends IntentService {

    public static final int UPDATE_PROGRESS = 8344;
    public static final String EXTRA_PROGRESS = "download_intent_service.progress";

    private static final String EXTRA_SOURCE_URL = "download_intent_service.source_url";
    private static final String EXTRA_DESTINATION_PATH = "download_intent_service.destination_path";
    private static final String EXTRA_RECEIVER = "download_intent_service.receiver";

    /**
     * Callable from any thread; IntentService queues each started Intent and handles them one at a
     * time off the main thread.
     */
    public static void runDownload(Context context, String sourceUrl, String destinationPath, ResultReceiver receiver) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.putExtra(EXTRA_SOURCE_URL, sourceUrl);
        intent.putExtra(EXTRA_DESTINATION_PATH, destinationPath);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    public DownloadIntentService() {
        super(DownloadIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String sourceUrl = intent.getStringExtra(EXTRA_SOURCE_URL);
        String destinationPath = intent.getStringExtra(EXTRA_DESTINATION_PATH);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        InputStream input = null;
        OutputStream output = null;

        try {
            URL url = new URL(sourceUrl);
            URLConnection connection = url.openConnection();
            connection.connect();

            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(connection.getInputStream());
            // Creates the destination file, or truncates an existing one.
            output = new FileOutputStream(destinationPath);

            // Each read fills up to 1024 bytes; only count bytes are counted and written, since
            // the last read is usually shorter.
            byte buffer[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(buffer)) != -1) {
                total += count;

                // publishing the progress....
                if (receiver != null && fileLength > 0) {
                    Bundle resultData = new Bundle();
                    // total is a long, so total * 100 cannot overflow; for example, fileLength
                    // 2048 and total 1024 give 102400 / 2048 = 50. getContentLength returns -1
                    // when no length is known, which skips every intermediate update.
                    resultData.putInt(EXTRA_PROGRESS, (int) (total * 100 / fileLength));
                    receiver.send(UPDATE_PROGRESS, resultData);
                }

                // Progress for a chunk is sent before that chunk is written.
                output.write(buffer, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed download leaves no file, so a part is never taken for the whole.
            new File(destinationPath).delete();
        } finally {
            try {
                // Closing again after the try block already closed the streams has no effect under
                // the Closeable contract; this block matters when an exception skipped those
                // closes.
                if (output != null) output.close();
            } catch (IOException ignored) {
            }
            try {
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
        }
        // This runs after the try block, so 100 is sent whether the download completed or ended in
        // an IOException; after an IOException there is no file to load.
        if (receiver != null) {
            Bundle resultData = new Bundle();
            resultData.putInt(EXTRA_PROGRESS, 100);
            receiver.send(UPDATE_PROGRESS, resultData);
        }
    }
}
