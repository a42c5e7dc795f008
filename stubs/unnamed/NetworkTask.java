/*
 * Stand-in for the InMobi SDK's request sender: it sends nothing; every request fails as if offline.
 */
package unnamed;

public class NetworkTask {
    private final NetworkRequest request;

    public NetworkTask(NetworkRequest request) {
        this.request = request;
    }

    public NetworkResponse execute() {
        NetworkResponse response = new NetworkResponse(request);
        response.setError(new NetworkError(NetworkError.ErrorType.NETWORK_UNAVAILABLE_ERROR, "no network"));
        return response;
    }
}
