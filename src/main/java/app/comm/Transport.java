package app.comm;

import java.io.IOException;

/**
 * Link contract; the payload that send accepts depends on the implementation.
 */
public interface Transport
{
	void send(Object payload);

	boolean write(byte[] data);

	void close() throws IOException;
}
