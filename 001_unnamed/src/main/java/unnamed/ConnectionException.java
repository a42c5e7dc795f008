package unnamed;

import org.apache.thrift.TException;

/**
 * A call that could not be made; code is a ConfigStatus value, such as NO_NETWORK.
 */
public class ConnectionException extends TException {

    public final int code;

    public ConnectionException(String message, int code) {
        super(message);
        this.code = code;
    }
}
