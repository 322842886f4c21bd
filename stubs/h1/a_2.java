/*
 * Stand-in for the shrunk helper h1.a_2, whose library cannot be named: a background task. Started
 * on the main thread with c(param) (or c() with no parameter): h() runs first on the calling thread,
 * b(param) on a worker thread, then on the main thread g(result), or f(exception) when b threw.
 * a() cancels it: e() turns true and neither g nor f is called afterwards.
 */
package h1;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class a_2<Params, Progress, Result> {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private volatile boolean cancelled;

    /** Before the work, on the calling thread. */
    protected void h() {
    }

    /** The work, on a worker thread. */
    protected abstract Result b(Params param) throws Exception;

    /** The result, on the main thread. */
    protected void g(Result result) {
    }

    /** The work threw, on the main thread. */
    protected void f(Exception exception) {
    }

    public final boolean e() {
        return cancelled;
    }

    public final void a() {
        cancelled = true;
    }

    public final void c() {
        c(null);
    }

    public final void c(final Params param) {
        h();
        final Handler main = new Handler(Looper.getMainLooper());
        WORKER.execute(() -> {
            try {
                final Result result = b(param);
                main.post(() -> {
                    if (!cancelled) {
                        g(result);
                    }
                });
            } catch (final Exception exception) {
                main.post(() -> {
                    if (!cancelled) {
                        f(exception);
                    }
                });
            }
        });
    }
}
