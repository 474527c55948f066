/*
 * Lazily creates one shared EarlyWorker using double-checked locking; the volatile field makes the
 * constructed instance visible to other threads.
 */
package ooo.oxo.early;

public class WorkerFactory {

    private static volatile EarlyWorker sInstance;

    public static EarlyWorker worker() {
        if (sInstance == null) {
            synchronized (EarlyWorker.class) {
                if (sInstance == null) {
                    sInstance = new EarlyWorker();
                }
            }
        }
        return sInstance;
    }
}
