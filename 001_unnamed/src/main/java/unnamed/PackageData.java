package unnamed;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/**
 * A struct of the package service: it reads itself from and writes itself to a Thrift protocol.
 */
public interface PackageData {

    void read(TProtocol protocol) throws TException;

    void write(TProtocol protocol) throws TException;
}
