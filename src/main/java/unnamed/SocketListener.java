package unnamed;

/**
 * Callbacks of a SocketManager; replies arrive through onResponse.
 */
public interface SocketListener extends ResponseListener {
    public void onReady(SocketManager conn);

    // The connection could not be opened in time.
    public void onError(SocketManager conn);

    // No reply arrived in time.
    public void onStateChanged(SocketManager conn);
}
