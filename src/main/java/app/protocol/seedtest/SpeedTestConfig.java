/*
 * Abstract network configuration that adds a byte payload and a text label.
 */
package app.protocol.seedtest;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

public abstract class SpeedTestConfig extends SpeedTestOpenApi.Netconfigurate {
    public abstract byte[] getPayload();

    public abstract String getLabel();
}
