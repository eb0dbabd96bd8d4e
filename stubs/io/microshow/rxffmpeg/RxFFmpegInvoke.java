// Stand-in for RxFFmpeg, io.microshow:rxffmpeg (not served by any registry): runs an ffmpeg
// command with the system's ffmpeg program (found on PATH) and streams its progress.
package io.microshow.rxffmpeg;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs ffmpeg commands. The command's first word is the program ("ffmpeg").
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(-?)(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    /** How many of ffmpeg's last message lines an error carries. */
    private static final int ERROR_LINES = 8;

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the command on {@code Schedulers.io()} and delivers progress, completion (exit code 0)
     * or error (other exit codes, or ffmpeg missing) on the Android main thread. Nothing runs
     * until subscribed; cancelling the subscription kills the process.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return processFlowable(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The run without any scheduler: the process runs on the subscribing thread. */
    static Flowable<RxFFmpegProgress> processFlowable(final String[] command) {
        return Flowable.create(new FlowableOnSubscribe<RxFFmpegProgress>() {
            @Override
            public void subscribe(FlowableEmitter<RxFFmpegProgress> emitter) {
                run(command, emitter);
            }
        }, BackpressureStrategy.LATEST);
    }

    private static void run(String[] command, final FlowableEmitter<RxFFmpegProgress> emitter) {
        if (command == null || command.length == 0) {
            emitter.tryOnError(new IllegalArgumentException("empty ffmpeg command"));
            return;
        }
        List<String> args = new ArrayList<>(Arrays.asList(command));
        if (!args.contains("-nostdin")) {
            args.add(1, "-nostdin"); // never wait for keyboard input
        }
        final Process process;
        try {
            File nothing = new File("/dev/null");
            // Unlike RxFFmpeg, which runs ffmpeg inside the app through its own bundled native
            // library, this stub starts the ffmpeg program found on PATH as a separate process. It
            // adds -nostdin, ties the process's input and output to /dev/null, and reads only
            // stderr, for progress and error lines.
            process = new ProcessBuilder(args)
                    .redirectInput(ProcessBuilder.Redirect.from(nothing))
                    .redirectOutput(ProcessBuilder.Redirect.to(nothing))
                    .start();
        } catch (IOException e) {
            emitter.tryOnError(new IOException("cannot start " + command[0] + ": " + e.getMessage(), e));
            return;
        }
        emitter.setCancellable(new Cancellable() {
            @Override
            public void cancel() {
                process.destroy();
            }
        });

        Deque<String> lastLines = new ArrayDeque<>();
        long totalUs = -1; // -1: no "Duration:" line yet; 0: first input's length unknown
        int lastPercent = -1;
        try {
            Reader reader = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                if (totalUs < 0 && text.contains("Duration:")) {
                    Matcher d = DURATION.matcher(text);
                    totalUs = d.find() ? micros(d.group(1), d.group(2), d.group(3)) : 0;
                }
                Matcher t = TIME.matcher(text);
                if (t.find()) {
                    long timeUs = t.group(1).isEmpty() ? micros(t.group(2), t.group(3), t.group(4)) : 0;
                    int percent = totalUs > 0 ? (int) Math.min(100, timeUs * 100 / totalUs) : 0;
                    lastPercent = percent;
                    emitter.onNext(new RxFFmpegProgress(percent, timeUs));
                } else if (!isBanner(text)) {
                    lastLines.addLast(text);
                    if (lastLines.size() > ERROR_LINES) {
                        lastLines.removeFirst();
                    }
                }
            }
            int code = process.waitFor();
            if (emitter.isCancelled()) {
                return;
            }
            if (code == 0) {
                if (lastPercent < 100) {
                    emitter.onNext(new RxFFmpegProgress(100, totalUs > 0 ? totalUs : 0));
                }
                emitter.onComplete();
            } else {
                StringBuilder message = new StringBuilder("ffmpeg exited with code " + code);
                for (String last : lastLines) {
                    message.append('\n').append(last);
                }
                emitter.tryOnError(new IOException(message.toString()));
            }
        } catch (IOException e) {
            process.destroy();
            emitter.tryOnError(e);
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            emitter.tryOnError(e);
        }
    }

    /** ffmpeg's version and build lines, which say nothing about a failure. */
    private static boolean isBanner(String line) {
        return line.startsWith("ffmpeg version") || line.startsWith("  built with")
                || line.startsWith("  configuration:") || line.startsWith("  lib");
    }

    private static long micros(String hours, String minutes, String seconds) {
        double total = Long.parseLong(hours) * 3600.0 + Long.parseLong(minutes) * 60.0
                + Double.parseDouble(seconds);
        return Math.round(total * 1_000_000.0);
    }
}
