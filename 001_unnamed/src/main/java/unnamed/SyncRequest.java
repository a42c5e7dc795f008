/*
 * Runs a NetworkTask for one request on the calling thread and returns its response directly.
 */
package unnamed;

public final class SyncRequest {

    private NetworkRequest request;

    public SyncRequest(NetworkRequest request) {
        this.request = request;
    }

    public NetworkResponse execute() {
        return new NetworkTask(request).execute();
    }
}
