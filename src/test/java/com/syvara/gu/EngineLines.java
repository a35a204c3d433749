package com.syvara.gu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the lines the engine stand-in prints through System.out, so that a test can wait for
 * what the engine received. Waiting runs the main looper, where billing and dialogs post their work.
 */
public class EngineLines extends PrintStream {
    private static EngineLines installed;
    private final List<String> lines = new ArrayList<>();

    private EngineLines(PrintStream out) {
        super(out, true);
    }

    /** Starts collecting, and forgets what came before. */
    public static synchronized EngineLines collect() {
        if (installed == null) {
            installed = new EngineLines(System.out);
            System.setOut(installed);
        }
        synchronized (installed.lines) {
            installed.lines.clear();
        }
        return installed;
    }

    @Override
    public void println(String line) {
        synchronized (lines) {
            lines.add(line);
        }
        super.println(line);
    }

    /** The first line since collect() that starts with prefix, waited for up to ten seconds. */
    public String await(String prefix) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            String line = find(prefix);
            if (line != null) return line;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the engine got no " + prefix + "; it got " + lines);
        return null;
    }

    /** The first line since collect() that starts with prefix, or null. */
    public String find(String prefix) {
        synchronized (lines) {
            for (String line : lines)
                if (line.startsWith(prefix)) return line;
        }
        return null;
    }
}
