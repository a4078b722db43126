package app.comm;

import java.io.IOException;

/**
 * Link contract; the payload that open accepts depends on the implementation.
 */
public interface Transport
{
	void open(Object payload);

	boolean write(byte[] data);

	void close() throws IOException;
}
