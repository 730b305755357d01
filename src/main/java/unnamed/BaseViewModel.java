package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

/**
 * A view model bound to the application, started with arguments of type I.
 */
public abstract class BaseViewModel<I> extends AndroidViewModel {
    private I arguments;

    protected BaseViewModel(Application application) {
        super(application);
    }

    public void init(I arguments) {
        this.arguments = arguments;
    }

    /**
     * Null until init is called.
     */
    protected I getArguments() {
        return arguments;
    }
}
