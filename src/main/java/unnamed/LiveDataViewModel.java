/*
 * View model base that publishes output values of type O through one LiveData, which setValue
 * updates and observers reach through getLiveData.
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.LiveData;

public abstract class LiveDataViewModel<I, O> extends BaseViewModel<I> {
    private androidx.lifecycle.MutableLiveData<O> liveData = new androidx.lifecycle.MutableLiveData<>();

    protected LiveDataViewModel(Application application) {
        super(application);
    }

    protected void setValue(O vo) {
        // MutableLiveData.setValue must be called on the main thread.
        liveData.setValue(vo);
    }

    public LiveData<O> getLiveData() {
        return liveData;
    }
}
