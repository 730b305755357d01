package unnamed;

import android.app.Application;

import androidx.lifecycle.LiveData;

/**
 * Exposes one LiveData of output values; subclasses publish them through setValue.
 */
public abstract class LiveDataViewModel<I, O> extends BaseViewModel<I> {
    private androidx.lifecycle.xw<O> liveData = new androidx.lifecycle.xw<>();

    protected LiveDataViewModel(Application application) {
        super(application);
    }

    protected void setValue(O vo) {
        liveData.G(vo);
    }

    public LiveData<O> getLiveData() {
        return liveData;
    }
}
