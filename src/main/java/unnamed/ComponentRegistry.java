package unnamed;

import android.content.Context;

/**
 * Provider for pathways to all available app components
 *
 */
public class ComponentRegistry {
  private static ComponentRegistry instance;

  private AuthComponent authComponent;
  private StorageComponent storageComponent;
  private AnalyticsComponent analyticsComponent;
  private NetworkComponent networkComponent;

  /**
   * singleton method to return the ComponentRegistry instance
   * @param context any context; its application context is used
   * @param configHolder contains configuration information
   * @return ComponentRegistry instance
   */
  public synchronized static ComponentRegistry getInstance(Context context, ConfigHolder configHolder){
    if(instance == null){
      instance = new ComponentRegistry(context, configHolder);
    }
    return instance;
  }

  private ComponentRegistry(Context context, ConfigHolder configHolder){
    // Only the application context is kept, so the singleton never holds on to an Activity.
    Context appContext = context.getApplicationContext();
    authComponent = new AuthComponent(appContext, configHolder);
    storageComponent = new StorageComponent(appContext, configHolder);
    analyticsComponent = new AnalyticsComponent(appContext, configHolder);
    networkComponent = new NetworkComponent(appContext, configHolder);
  }

  public StorageComponent getStorage(){
    return storageComponent;
  }

  public AnalyticsComponent getAnalytics(){
    return analyticsComponent;
  }

  public AuthComponent getAuth(){
    return authComponent;
  }

  public NetworkComponent getNetwork(){return networkComponent;}
}
