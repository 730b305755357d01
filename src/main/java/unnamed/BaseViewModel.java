package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

/**
 * A view model bound to the application, taking input values of type I.
 */
public abstract class BaseViewModel<I> extends AndroidViewModel {
    protected BaseViewModel(Application application) {
        super(application);
    }
}
