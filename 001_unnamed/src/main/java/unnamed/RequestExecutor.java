/*
 * Runs a NetworkTask for one request on a new background thread and reports the result to the
 * listener. It calls onError when the response carries an error and onSuccess otherwise.
 */
package unnamed;

public final class RequestExecutor {

    public interface ResponseListener {

        void onSuccess(NetworkResponse networkResponse);

        void onError(NetworkResponse networkResponse);
    }

    private ResponseListener listener;

    private NetworkRequest request;

    public RequestExecutor(NetworkRequest request, ResponseListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void execute() {
        // Each call starts a separate thread, so the listener is invoked on that thread, not on
        // the caller's.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                NetworkTask task = new NetworkTask(request);

                NetworkResponse response = task.execute();

                if (response.isError()) {
                    listener.onError(response);
                } else {
                    listener.onSuccess(response);
                }
            }
        });

        thread.start();
    }
}
