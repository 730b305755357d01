package com.syneno.function.store;

/**
 * The avatar maker's name for the store: the same catalogue and files.
 */
public class OnlineDataManager {
    public static StoreManager getInstance() {
        return StoreManager.getInstance();
    }
}
