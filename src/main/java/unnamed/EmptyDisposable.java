/*
 * A no-op Disposable with two constants: INSTANCE reports disposed, NEVER reports not disposed.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public enum EmptyDisposable implements Disposable {
    INSTANCE,
    NEVER;

    @Override
    public boolean isDisposed() {
        return this == INSTANCE;
    }

    @Override
    public void dispose() {
    }
}
