package mn.mta.vatps;

/**
 * Result of a typed request: data is the answer read by Gson, success tells whether it came.
 */
public class ReturnType<T> {

    private T data;
    private boolean success;
    private String message;
    private int status;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
