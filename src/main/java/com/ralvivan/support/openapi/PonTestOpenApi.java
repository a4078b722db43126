package com.ralvivan.support.openapi;

/**
 * PON power meter settings shared with the function register.
 */
public class PonTestOpenApi {

    /**
     * The wavelength group the module reports with its running function (reply byte 4).
     */
    public static byte waveLengthGroupType;
}
