/*
 * Every subclass must implement onCleared; the class keeps no state of its own.
 */
package unnamed;

/**
 * Held by a ViewModelStore, which calls onCleared when it drops it.
 */
public abstract class ViewModel {
    public abstract void onCleared();
}
