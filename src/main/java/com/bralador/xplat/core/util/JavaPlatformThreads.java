package com.bralador.xplat.core.util;

import com.bralador.xplat.core.PlatformThreads;
import com.bralador.xplat.core.ThreadFunc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The PlatformThreads services that plain Java threads can give: named threads, delayed runs and
 * sleeping (times in milliseconds). What the main thread is, and how to run on it, is left to the
 * platform's subclass.
 */
public abstract class JavaPlatformThreads extends PlatformThreads {
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Xplat:runDelayed");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void runDelayed(@Nonnull String id, @CheckForNull final ThreadFunc f, long delay) {
        if (f == null) {
            return;
        }
        scheduler.schedule(f::run, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public void createThread(@Nonnull String id, @CheckForNull final ThreadFunc f) {
        if (f == null) {
            return;
        }
        Thread thread = new Thread(f::run, id);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void sleep(long amount) {
        try {
            Thread.sleep(amount);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
