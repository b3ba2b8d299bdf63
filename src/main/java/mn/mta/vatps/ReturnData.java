package mn.mta.vatps;

/**
 * Result of a plain request: data holds the JSONObject or JSONArray of the answer, code 0 when it
 * came, and message the server's msg when it was refused.
 */
public class ReturnData {

    private Object data;
    private int code;
    private String message;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
