package unnamed;

/**
 * Called by TimeoutTimer from its own thread when an armed timer runs out.
 */
public interface TimeoutListener {
    public void cancel();
}
