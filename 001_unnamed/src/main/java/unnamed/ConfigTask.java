package unnamed;

import java.util.concurrent.Callable;

/**
 * A background call whose result or error is handed back by SerialExecutor, on a Handler when one is given.
 */
public abstract class ConfigTask<R> implements Callable<R> {

    protected final String name;

    public ConfigTask() {
        this(null);
    }

    public ConfigTask(String name) {
        this.name = name;
    }

    public void onResult(R result) {
    }

    public void onError(Throwable error) {
    }
}
