package app.session;

/**
 * The session's type that SessionManager implements; no file calls the session through it, so it
 * declares no members.
 */
public interface SessionApi {
}
