// Stand-in for Google Play services' Task: an already finished task holding a result or a failure.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** The result, or the failure thrown as type if it is one (else wrapped in a RuntimeException). */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null) return result;
        if (type.isInstance(exception)) throw type.cast(exception);
        // The real Task wraps it in RuntimeExecutionException, a RuntimeException subclass.
        throw new RuntimeException(exception);
    }
}
