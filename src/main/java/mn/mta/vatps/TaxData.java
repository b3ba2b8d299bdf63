package mn.mta.vatps;

/**
 * The paid-tax answer: status as code and the text to show as msg.
 */
public class TaxData {

    private int code;
    private String msg;

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
