package com.fennolor.art.studio.ui;

/** Shows the progress of a download. */
public interface ProgressListener {
    /**
     * Share of the download done so far, in percent.
     */
    void setProgress(int percent);

    void setStatus(String text);

    /** Closes the progress UI; may throw IllegalArgumentException when it is already gone. */
    void onFinished();
}
