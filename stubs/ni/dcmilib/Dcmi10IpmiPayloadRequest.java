// Stand-in for the DCMI library's request constants.
package ni.dcmilib;

public class Dcmi10IpmiPayloadRequest {
	/** Group extension id that starts every DCMI request and reply. */
	public static final byte DCMI_EXT_ID = (byte) 0xDC;
}
