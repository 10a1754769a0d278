package bean;

/**
 * The "status" of a study-server reply ("true" when the call succeeded).
 */
public class ResultStatus {

    private String status;

    public ResultStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
