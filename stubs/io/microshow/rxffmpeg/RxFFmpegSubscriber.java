// Stand-in for RxFFmpeg, io.microshow:rxffmpeg (not served by any registry): the subscriber
// that turns the progress stream of RxFFmpegInvoke into plain callbacks.
package io.microshow.rxffmpeg;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Receives an ffmpeg run's progress and end. Exactly one of onFinish, onError(String) or
 * onCancel ends the run; onCancel runs inside {@link #dispose()}, on the disposing thread.
 * (Written as its own Disposable subscriber because DisposableSubscriber's dispose is final and
 * could not report the cancellation.)
 */
public abstract class RxFFmpegSubscriber implements FlowableSubscriber<RxFFmpegProgress>, Disposable {

    private static final Subscription CANCELLED = new Subscription() {
        @Override
        public void request(long n) {
        }

        @Override
        public void cancel() {
        }
    };

    private final AtomicReference<Subscription> upstream = new AtomicReference<>();
    private final AtomicBoolean ended = new AtomicBoolean();

    /** The command finished with exit code 0. */
    public abstract void onFinish();

    /** @param progress percent done; @param progressTime output position in microseconds */
    public abstract void onProgress(int progress, long progressTime);

    /** The run was disposed before it ended; the ffmpeg process is killed. */
    public abstract void onCancel();

    /** The command failed; message holds the exit code and ffmpeg's last lines. */
    public abstract void onError(String message);

    @Override
    public final void onSubscribe(Subscription s) {
        if (upstream.compareAndSet(null, s)) {
            s.request(Long.MAX_VALUE);
        } else {
            s.cancel(); // already disposed (or subscribed twice)
        }
    }

    @Override
    public final void onNext(RxFFmpegProgress progress) {
        if (!ended.get()) {
            onProgress(progress.progress, progress.progressTime);
        }
    }

    @Override
    public final void onError(Throwable t) {
        if (ended.compareAndSet(false, true)) {
            upstream.set(CANCELLED);
            String message = t.getMessage();
            onError(message != null ? message : t.toString());
        }
    }

    @Override
    public final void onComplete() {
        if (ended.compareAndSet(false, true)) {
            upstream.set(CANCELLED);
            onFinish();
        }
    }

    /** Stops the run: cancels the stream (killing ffmpeg) and calls onCancel if still running. */
    @Override
    public final void dispose() {
        Subscription previous = upstream.getAndSet(CANCELLED);
        if (previous != CANCELLED) {
            if (previous != null) {
                previous.cancel();
            }
            if (ended.compareAndSet(false, true)) {
                onCancel();
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return upstream.get() == CANCELLED;
    }
}
