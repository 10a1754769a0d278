package stubserver;

/**
 * Answers one (path, action) of the school servers. Returns the reply text exactly as the app
 * reads it (a bare word such as "NONE_DATA" or a JSON text). Throw {@link Reject} to answer a
 * bare word from deep inside a handler (e.g. {@code req.requireUser()} answers "OVERDUE_KEY").
 */
@FunctionalInterface
public interface Handler {
    String handle(Request req) throws Exception;
}
