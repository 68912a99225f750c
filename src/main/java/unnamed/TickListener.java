/*
 * Callback invoked with an elapsed value, as a long, on each tick.
 */
package unnamed;

public interface TickListener {
    void onTick(long elapsed);
}
