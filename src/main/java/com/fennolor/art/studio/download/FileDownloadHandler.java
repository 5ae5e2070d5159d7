/*
 * Streams an HTTP download into a file and reports progress as a percentage and a status text. On
 * success it starts an Unzipper in the downloaded file's folder with a value from KeyProvider, and
 * a DownloadUnzipListener reads this handler's fields to deliver the result. On HTTP failure it
 * reports failure, shows a toast when a context exists and finishes the progress listener. The
 * success flag is shared with the Unzipper and read later by the listener.
 */
package com.fennolor.art.studio.download;

import android.content.Context;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.security.KeyProvider;
import com.fennolor.art.studio.ui.ProgressListener;
import com.fennolor.art.studio.util.DisplayUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

class FileDownloadHandler extends FileAsyncHttpResponseHandler {

  final ImageDownloader.DownloadCallback callback;
  final String                           fileName;
  final File                             targetFile;
  final Context                          context;
  final ImageDownloader                  downloader;
  final ProgressListener                 progressListener;
  /**
   * Passed to the Unzipper through setSuccessFlag, and checked by DownloadUnzipListener when
   * unzipping fails to choose between moving the file and reporting failure.
   */
  final AtomicBoolean                    success;

  FileDownloadHandler(ImageDownloader downloader, File downloadFile, ProgressListener progressListener,
      AtomicBoolean success, ImageDownloader.DownloadCallback callback, File file, Context context,
      String fileName) {
    super(downloadFile);
    this.downloader = downloader;
    this.progressListener = progressListener;
    this.success = success;
    this.callback = callback;
    this.targetFile = file;
    this.context = context;
    this.fileName = fileName;
  }

  @Override
  public void onProgress(long bytesWritten, long totalSize) {
    float written = bytesWritten;
    float total = totalSize;
    // The percentage is set only when the total is known: 512 of 2048 bytes gives 25. A zero or
    // negative total leaves the bar as it was, but the status text is still updated.
    if (totalSize > 0L) {
      progressListener.setProgress((int) (100.0F * written / total));
    }
    progressListener.setStatus(DisplayUtils.formatProgress(written, total));
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, File file) {
    String filePath = file.getAbsolutePath();
    // Keeps the path up to and including the last separator, so /data/files/pack.zip gives
    // /data/files/ as the working folder.
    String folder = filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);
    String decryptKey = KeyProvider.getInstance().getKey(context);

    Unzipper unzipper = new Unzipper();
    unzipper.setSuccessFlag(success);
    unzipper.setListener(new DownloadUnzipListener(this, folder));
    // The archive name passed on is the handler's fileName with .io appended, not the name of the
    // downloaded file itself.
    unzipper.execute(decryptKey, folder, fileName + ".io");
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
    if (callback != null) {
      callback.onFailure();
    }
    if (context != null) {
      Toast.makeText(context, R.string.download_failure, Toast.LENGTH_SHORT).show();
    }
    try {
      progressListener.onFinished();
    } catch (IllegalArgumentException ex) {

    }
  }
}
