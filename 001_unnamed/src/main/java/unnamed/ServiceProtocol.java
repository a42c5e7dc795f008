package unnamed;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * The one wire protocol of the package service, used by the client and by a server alike:
 * Thrift binary, strict (versioned) message headers on write.
 */
public class ServiceProtocol extends TBinaryProtocol {

    public ServiceProtocol(TTransport transport) {
        super(transport);
    }
}
