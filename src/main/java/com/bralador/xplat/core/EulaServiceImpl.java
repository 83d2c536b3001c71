/*
 * Shows a EULA by downloading the page text on a new background thread, then starting EulaActivity
 * on the main looper after a short delay, passing it the request, the page and the callback. A
 * failed or empty download instead posts eulaCanceled to the callback on the main looper. When
 * EulaActivity already holds a callback, a call only swaps in the new callback and starts no
 * download.
 */
package com.bralador.xplat.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.xplat.core.activities.EulaActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

class EulaServiceImpl extends EulaService {
    private static final long DIALOG_DELAY = 200;

    private final Context context;
    /**
     * Bound to the main looper, so the activity start and the cancel notification both run on the
     * main thread, whichever thread asked for the EULA.
     */
    private final Handler handler;

    public EulaServiceImpl(final Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void showEula(final @Nonnull EulaRequest eulaRequest, final @CheckForNull EulaCallback eulaCallback) {
        // A callback already held by EulaActivity makes this call only replace it; no thread is
        // started and nothing is downloaded.
        if (EulaActivity.getEulaCallback() != null) {
            EulaActivity.setEulaCallback(eulaCallback);
            return;
        }
        final Thread thread = new Thread(() -> {
            // Download page and display
            try {
                final String page = downloadPage(eulaRequest);
                showEula(eulaRequest, page, eulaCallback);
            } catch (IOException e) {
                canceled(eulaCallback);
            }
        });
        thread.start();
    }

    private void showEula(final @Nonnull EulaRequest eulaRequest, final @Nonnull String page, final @CheckForNull EulaCallback eulaCallback) {
        if (context != null) {
            handler.postDelayed(() -> {
                final Intent intent = EulaActivity.createIntent(context, eulaRequest, page, eulaCallback);
                context.startActivity(intent);
            }, DIALOG_DELAY);
        }
    }

    private void canceled(final @CheckForNull EulaCallback eulaCallback) {
        if (eulaCallback != null) {
            handler.post(() -> eulaCallback.eulaCanceled());
        }
    }

    private String downloadPage(final @Nonnull EulaRequest eulaRequest) throws IOException {
        final StringBuilder builder = new StringBuilder();
        final URL url = new URL(eulaRequest.getEulaUrl());
        final URLConnection connection = url.openConnection();
        try (final InputStreamReader in = new InputStreamReader(InstrumentationCallbacks.getInputStream(connection), StandardCharsets.UTF_8)) {
            final char[] buffer = new char[1024];
            int numRead = 0;
            // Reads up to 1024 chars per pass until end of stream; a 2500-char page arrives as
            // 1024, 1024 and 452. An empty body leaves the builder empty, which the check below
            // turns into an IOException so the caller cancels.
            while((numRead = in.read(buffer)) != -1){
                builder.append(buffer, 0, numRead);
            }
        }
        if (builder.length() == 0) {
            throw new IOException("no content");
        }
        return builder.toString();
    }
}
