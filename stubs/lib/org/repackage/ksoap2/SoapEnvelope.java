// Stand-in for the repackaged ksoap2 library (org.repackage.ksoap2), which no registry serves.
// Only the members the app calls are present.
package org.repackage.ksoap2;

/**
 * The SOAP envelope version constant and the envelope namespace.
 */
public class SoapEnvelope {

    /** SOAP 1.0/1.1 envelope, the version the app asks for. */
    public static final int VER10 = 100;

    /** Namespace of the SOAP 1.1 envelope. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
