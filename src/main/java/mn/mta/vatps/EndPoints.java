/*
 * Holds service addresses; both upload ones are public mutable statics that code may reassign,
 * while GET_PICS_URL stays fixed.
 */
package mn.mta.vatps;

public class EndPoints {
    private static final String SHUD_ROOT_URL = "https://share.ebarimt.mn/rest/tais-tas-service/tas/ebarimt/complaintUpload";
    private static final String ROOT_URL = "https://tpi.ecare.mn/rest/sws-tpi-service/tpi/upload?groupId=";
    public static String SHUD_UPLOAD_URL = SHUD_ROOT_URL;
    public static String UPLOAD_URL = ROOT_URL;
    public static final String GET_PICS_URL = ROOT_URL;

}
