/*
 * Takes the unzip result for a finished download and turns it into the caller's outcome through
 * the owning FileDownloadHandler, reading its callback, contexts, target file, shared success flag
 * and progress listener. A non-null image list shows a completion toast and is handed to
 * onFilesReady. A null list, or an unzip failure while the success flag is clear, reports failure.
 * An unzip failure with the flag set moves the downloaded file into the folder and reports
 * success. Both callbacks end by telling the progress listener it has finished.
 */
package com.fennolor.art.studio.download;

import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.util.DisplayUtils;

import java.util.List;

class DownloadUnzipListener implements Unzipper.UnzipCallback {
  final FileDownloadHandler handler;
  final String             folder;

  DownloadUnzipListener(FileDownloadHandler handler, String folder) {
    this.handler = handler;
    this.folder = folder;
  }

  @Override public void onUnzipped(List<String> images) {
    if (handler.callback != null) {
      if (images == null) {
        handler.callback.onFailure();
      } else {
        if (handler.downloader.context != null) {
          String message = handler.downloader.context.getString(R.string.download_completed);
          Toast.makeText(handler.downloader.context, message, Toast.LENGTH_SHORT).show();
        }

        handler.callback.onFilesReady(images);
      }
    }

    // An IllegalArgumentException thrown by onFinished is swallowed, so the result already
    // delivered to the callback stands.
    try {
      handler.progressListener.onFinished();
    } catch (IllegalArgumentException ex) {
    }
  }

  @Override public void onUnzipFailed() {
    if (handler.success.get()) {
      // Unzipping failed although the download itself succeeded.
      DisplayUtils.moveFile(handler.targetFile, folder);

      if (handler.callback != null) {
        handler.callback.onSuccess();
      }
    } else {
      if (handler.callback != null) {
        handler.callback.onFailure();
      }
      if (handler.context != null) {
        Toast.makeText(handler.context, R.string.download_failure, Toast.LENGTH_SHORT).show();
      }
    }

    try {
      handler.progressListener.onFinished();
    } catch (IllegalArgumentException ex) {
    }
  }
}
