package stubserver;

/** Ends a handler early; the server answers {@link #reply} (HTTP 200) instead. */
public class Reject extends RuntimeException {
    public final String reply;

    public Reject(String reply) {
        super(reply);
        this.reply = reply;
    }
}
