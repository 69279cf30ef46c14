/*
 * Receives a queued request's non-null response, or the error that ended it.
 */
package unnamed;

public interface ResponseListener {
    public void onResponse(Response resp);
    public void onError(Exception e);
}
