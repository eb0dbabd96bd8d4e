// Stand-in for the Alibaba NUI speech SDK (not served by any registry): speech synthesis done
// locally with the system's espeak-ng (Mandarin voice) and ffmpeg, on a worker thread, with the
// same event and data callbacks as the network SDK.
package com.alibaba.idst.nui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text-to-speech engine.
 * <p>
 * Threads: TTS_EVENT_START, the audio data, TTS_EVENT_END and TTS_EVENT_ERROR come from the
 * task's own worker thread. TTS_EVENT_CANCEL, TTS_EVENT_PAUSE and TTS_EVENT_RESUME are sent
 * from inside cancelTts/pauseTts/resumeTts, on the caller's thread, before they return; after
 * cancelTts returns, the cancelled task sends nothing more.
 * <p>
 * Parameters (setparamTts): sample_rate (Hz, default 16000), speed_level (1 = normal),
 * pitch_level (-500..500, 0 = normal), volume (1.0 = normal), encode_type ("wav" gives WAV
 * file bytes, anything else raw 16-bit little-endian mono PCM). font_name and enable_subtitle
 * are accepted but there is one voice (espeak-ng "cmn") and no subtitles.
 */
public class NativeNui {

    private static final int SUCCESS = 0;
    private static final int ERROR_INVALID_ARGUMENT = 140001;
    private static final int ERROR_NOT_INITIALIZED = 140002;
    private static final int ERROR_EMPTY_TEXT = 140003;
    private static final int ERROR_SYNTHESIS = 140004;
    private static final int ERROR_NO_TASK = 140005;

    private static final int CHUNK_BYTES = 3200;
    private static final int NORMAL_RATE = 175;
    private static final Pattern PAUSE_MARK = Pattern.compile("\\[p(\\d+)\\]");

    private final Constants.ModeType mode;
    /** Guards the state below; workers wait on it while paused. */
    private final Object lock = new Object();
    /** Held while any callback runs, so a cancel can wait out a callback in progress. */
    private final Object delivery = new Object();

    private INativeTtsCallback callback;
    private boolean initialized;
    private final Map<String, String> params = new HashMap<>();
    private Task current;
    private boolean paused;

    public NativeNui(Constants.ModeType mode) {
        this.mode = mode;
    }

    /**
     * Sets the callback and makes the engine ready. The ticket's account details are not needed
     * by the local engine.
     *
     * @return 0, or an error code when callback is null
     */
    public int tts_initialize(INativeTtsCallback callback, String ticket, Constants.LogLevel level,
                              boolean saveLog) {
        if (callback == null) {
            return ERROR_INVALID_ARGUMENT;
        }
        synchronized (lock) {
            this.callback = callback;
            initialized = true;
        }
        return SUCCESS;
    }

    /**
     * Sets a synthesis parameter for tasks started later.
     *
     * @return 0, or an error code when not initialised or key is null
     */
    public int setparamTts(String key, String value) {
        if (key == null) {
            return ERROR_INVALID_ARGUMENT;
        }
        synchronized (lock) {
            if (!initialized) {
                return ERROR_NOT_INITIALIZED;
            }
            params.put(key, value);
        }
        return SUCCESS;
    }

    /**
     * Starts synthesising text on a new worker thread, cancelling a task still running. Text may
     * hold pause marks like "[p500]" (500 ms) or be SSML starting with "&lt;speak".
     *
     * @param taskId the id reported with the events; a new id is made when empty
     * @return 0 when started; an error code when not initialised, or for empty text (which is
     * also reported as TTS_EVENT_ERROR)
     */
    public int startTts(String priority, String taskId, String text) {
        final Task task;
        final Map<String, String> taskParams;
        synchronized (lock) {
            if (!initialized) {
                return ERROR_NOT_INITIALIZED;
            }
        }
        cancelTts("");
        synchronized (lock) {
            if (!initialized) {
                return ERROR_NOT_INITIALIZED;
            }
            String id = taskId == null || taskId.isEmpty()
                    ? UUID.randomUUID().toString().replace("-", "") : taskId;
            task = new Task(id);
            taskParams = new HashMap<>(params);
            current = task;
            paused = false;
        }
        final String input = text;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runTask(task, input, taskParams);
            }
        }, "NativeNui-tts-" + task.id);
        worker.setDaemon(true);
        worker.start();
        return input == null || input.trim().isEmpty() ? ERROR_EMPTY_TEXT : SUCCESS;
    }

    /**
     * Stops the running task (all tasks for an empty id): kills its processes, drops its
     * remaining audio and sends TTS_EVENT_CANCEL. Does nothing when no such task runs.
     *
     * @return 0
     */
    public int cancelTts(String taskId) {
        synchronized (delivery) {
            Task task;
            INativeTtsCallback target;
            synchronized (lock) {
                task = current;
                if (task == null || (taskId != null && !taskId.isEmpty() && !taskId.equals(task.id))) {
                    return SUCCESS;
                }
                task.cancelled = true;
                if (task.process != null) {
                    task.process.destroy();
                }
                current = null;
                paused = false;
                lock.notifyAll();
                target = callback;
            }
            if (target != null) {
                target.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_CANCEL, task.id, SUCCESS);
            }
        }
        return SUCCESS;
    }

    /**
     * Holds back the running task's audio until resumeTts, and sends TTS_EVENT_PAUSE.
     *
     * @return 0, or an error code when no task runs
     */
    public int pauseTts() {
        return setPaused(true);
    }

    /**
     * Lets a paused task deliver its audio again, and sends TTS_EVENT_RESUME.
     *
     * @return 0, or an error code when no task is paused
     */
    public int resumeTts() {
        return setPaused(false);
    }

    /**
     * Cancels any running task and forgets the callback and parameters; tts_initialize is needed
     * again before the next task.
     *
     * @return 0
     */
    public int tts_release() {
        cancelTts("");
        synchronized (lock) {
            callback = null;
            initialized = false;
            params.clear();
        }
        return SUCCESS;
    }

    private int setPaused(boolean pause) {
        synchronized (delivery) {
            Task task;
            INativeTtsCallback target;
            synchronized (lock) {
                task = current;
                if (task == null || paused == pause) {
                    return ERROR_NO_TASK;
                }
                paused = pause;
                lock.notifyAll();
                target = callback;
            }
            if (target != null) {
                target.onTtsEventCallback(pause ? INativeTtsCallback.TtsEvent.TTS_EVENT_PAUSE
                        : INativeTtsCallback.TtsEvent.TTS_EVENT_RESUME, task.id, SUCCESS);
            }
        }
        return SUCCESS;
    }

    /** One synthesis task; fields other than id are guarded by lock. */
    static final class Task {
        final String id;
        boolean cancelled;
        Process process;

        Task(String id) {
            this.id = id;
        }
    }

    /** Thrown inside a worker when its task was cancelled. */
    private static final class CancelledException extends Exception {
        private static final long serialVersionUID = 1L;

        CancelledException() {
            super("cancelled");
        }
    }

    private void runTask(Task task, String text, Map<String, String> taskParams) {
        if (text == null || text.trim().isEmpty()) {
            finish(task, INativeTtsCallback.TtsEvent.TTS_EVENT_ERROR, ERROR_EMPTY_TEXT);
            return;
        }
        if (!event(task, INativeTtsCallback.TtsEvent.TTS_EVENT_START)) {
            return;
        }
        byte[] audio;
        try {
            audio = synthesize(text, taskParams, task, lock);
        } catch (CancelledException e) {
            return;
        } catch (IOException e) {
            finish(task, INativeTtsCallback.TtsEvent.TTS_EVENT_ERROR, ERROR_SYNTHESIS);
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            finish(task, INativeTtsCallback.TtsEvent.TTS_EVENT_ERROR, ERROR_SYNTHESIS);
            return;
        }
        for (int offset = 0; offset < audio.length; offset += CHUNK_BYTES) {
            byte[] chunk = Arrays.copyOfRange(audio, offset, Math.min(audio.length, offset + CHUNK_BYTES));
            if (!data(task, chunk)) {
                return;
            }
        }
        finish(task, INativeTtsCallback.TtsEvent.TTS_EVENT_END, SUCCESS);
    }

    /** Sends an event of a task that goes on; false when the task was cancelled. */
    private boolean event(Task task, INativeTtsCallback.TtsEvent event) {
        synchronized (delivery) {
            INativeTtsCallback target;
            synchronized (lock) {
                if (task.cancelled) {
                    return false;
                }
                target = callback;
            }
            if (target != null) {
                target.onTtsEventCallback(event, task.id, SUCCESS);
            }
            return true;
        }
    }

    /** Sends one chunk, waiting while paused; false when the task was cancelled. */
    private boolean data(Task task, byte[] chunk) {
        while (true) {
            synchronized (lock) {
                while (paused && !task.cancelled) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
            }
            synchronized (delivery) {
                INativeTtsCallback target;
                synchronized (lock) {
                    if (task.cancelled) {
                        return false;
                    }
                    if (paused) {
                        continue; // paused between the wait and here
                    }
                    target = callback;
                }
                if (target != null) {
                    target.onTtsDataCallback("", 0, chunk);
                }
                return true;
            }
        }
    }

    /** Ends a task with its last event, unless it was cancelled. */
    private void finish(Task task, INativeTtsCallback.TtsEvent event, int code) {
        synchronized (delivery) {
            INativeTtsCallback target;
            synchronized (lock) {
                if (task.cancelled) {
                    return;
                }
                if (current == task) {
                    current = null;
                    paused = false;
                }
                target = callback;
            }
            if (target != null) {
                target.onTtsEventCallback(event, task.id, code);
            }
        }
    }

    /**
     * Synthesises text to audio bytes: espeak-ng writes a WAV, ffmpeg converts it to the
     * requested rate and encoding. Runs the processes on the calling thread.
     *
     * @param task  holds the running process so a cancel can kill it
     * @param guard the lock guarding task
     */
    static byte[] synthesize(String text, Map<String, String> taskParams, Task task, Object guard)
            throws IOException, InterruptedException, CancelledException {
        int sampleRate = intParam(taskParams.get("sample_rate"), 16000, 1000, 192000);
        double speed = doubleParam(taskParams.get("speed_level"), 1.0);
        int rate = (int) Math.max(80, Math.min(450, Math.round(NORMAL_RATE * speed)));
        int pitchLevel = intParam(taskParams.get("pitch_level"), 0, -500, 500);
        double volume = Math.max(0, doubleParam(taskParams.get("volume"), 1.0));
        boolean wav = "wav".equalsIgnoreCase(taskParams.get("encode_type"));

        File ssml = File.createTempFile("nui-tts-", ".ssml");
        File voice = File.createTempFile("nui-tts-", ".wav");
        File out = File.createTempFile("nui-tts-", wav ? ".out.wav" : ".pcm");
        try {
            OutputStream textOut = new FileOutputStream(ssml);
            try {
                textOut.write(toSsml(text).getBytes(StandardCharsets.UTF_8));
            } finally {
                textOut.close();
            }

            List<String> speak = new ArrayList<>(Arrays.asList(
                    "espeak-ng", "-v", "cmn", "-m", "-s", String.valueOf(rate)));
            if (pitchLevel != 0) {
                speak.add("-p");
                speak.add(String.valueOf(Math.max(0, Math.min(99, 50 + pitchLevel / 10))));
            }
            speak.addAll(Arrays.asList("-f", ssml.getPath(), "-w", voice.getPath()));
            run(speak, task, guard);
            if (voice.length() == 0) {
                throw new IOException("espeak-ng produced no audio");
            }

            List<String> convert = new ArrayList<>(Arrays.asList(
                    "ffmpeg", "-nostdin", "-hide_banner", "-loglevel", "error", "-y",
                    "-i", voice.getPath(), "-ar", String.valueOf(sampleRate), "-ac", "1"));
            if (volume != 1.0) {
                convert.add("-af");
                convert.add(String.format(Locale.ROOT, "volume=%.3f", volume));
            }
            convert.addAll(Arrays.asList("-acodec", "pcm_s16le", "-map_metadata", "-1"));
            if (wav) {
                convert.addAll(Arrays.asList("-fflags", "+bitexact", "-flags:a", "+bitexact", "-f", "wav"));
            } else {
                convert.addAll(Arrays.asList("-f", "s16le"));
            }
            convert.add(out.getPath());
            run(convert, task, guard);
            return readAll(out);
        } finally {
            ssml.delete();
            voice.delete();
            out.delete();
        }
    }

    /** Runs one program to its end; its output is read and kept for the error message. */
    private static void run(List<String> command, Task task, Object guard)
            throws IOException, InterruptedException, CancelledException {
        Process process;
        synchronized (guard) {
            if (task.cancelled) {
                throw new CancelledException();
            }
            process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            task.process = process;
        }
        String output;
        int code;
        try {
            output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
            code = process.waitFor();
        } finally {
            synchronized (guard) {
                if (task.process == process) {
                    task.process = null;
                }
            }
        }
        synchronized (guard) {
            if (task.cancelled) {
                throw new CancelledException();
            }
        }
        if (code != 0) {
            String tail = output.length() > 500 ? output.substring(output.length() - 500) : output;
            throw new IOException(command.get(0) + " exited with code " + code + ": " + tail.trim());
        }
    }

    /**
     * Text for espeak-ng's SSML mode: SSML input as is; otherwise escaped text in a speak element
     * with each "[pN]" mark turned into an N millisecond break.
     */
    static String toSsml(String text) {
        if (text.trim().startsWith("<speak")) {
            return text;
        }
        StringBuilder ssml = new StringBuilder("<speak>");
        Matcher mark = PAUSE_MARK.matcher(text);
        int from = 0;
        while (mark.find()) {
            ssml.append(escape(text.substring(from, mark.start())));
            ssml.append("<break time=\"").append(mark.group(1)).append("ms\"/>");
            from = mark.end();
        }
        ssml.append(escape(text.substring(from))).append("</speak>");
        return ssml.toString();
    }

    private static String escape(String plain) {
        return plain.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int intParam(String value, int fallback, int min, int max) {
        try {
            int parsed = (int) Math.round(Double.parseDouble(value.trim()));
            return parsed < min || parsed > max ? fallback : parsed;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double doubleParam(String value, double fallback) {
        try {
            double parsed = Double.parseDouble(value.trim());
            return Double.isNaN(parsed) || Double.isInfinite(parsed) ? fallback : parsed;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
