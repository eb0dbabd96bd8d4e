// Stand-in for RxFFmpeg, io.microshow:rxffmpeg (not served by any registry): one progress
// report of a running ffmpeg command.
package io.microshow.rxffmpeg;

/**
 * Progress of an ffmpeg run.
 */
public class RxFFmpegProgress {

    /** Percent done, 0..100, against the first input's duration (0 while that is unknown). */
    public final int progress;
    /** Position reached in the output, in microseconds. */
    public final long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }

    @Override
    public String toString() {
        return "RxFFmpegProgress{progress=" + progress + ", progressTime=" + progressTime + "}";
    }
}
