/*
 * Holds view models under string keys and calls onCleared on each one it drops, whether it is
 * replaced under its key or removed by clear.
 */
package unnamed;

import java.util.HashMap;

public class ViewModelStore {

    public final HashMap<String, ViewModel> viewModels = new HashMap<>();

    public final ViewModel getViewModel(String key) {
        return viewModels.get(key);
    }


    /**
     * Clears internal storage and notifies ViewModels that they are no longer used.
     */
    public final void clear() {
        for (ViewModel vm : viewModels.values()) {
            vm.onCleared();
        }
        viewModels.clear();
    }

    public final void putViewModel(String key, ViewModel viewModel) {
        // Storing the same instance again under its key still calls its onCleared before it is put
        // back.
        ViewModel oldViewModel = viewModels.get(key);
        if (oldViewModel != null) {
            oldViewModel.onCleared();
        }
        viewModels.put(key, viewModel);
    }
}
