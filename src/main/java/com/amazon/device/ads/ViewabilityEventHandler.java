package com.amazon.device.ads;

/**
 * The component to handle the viewability measurement event requests that is
 * coming from the webview.
 */
class ViewabilityEventHandler implements AdSettings {
	
	private static final String TAG = "Dg";
	private final MobileAdsLogger logger;
	
	public ViewabilityEventHandler() {
		this(new LoggerFactory());
	}

	ViewabilityEventHandler(LoggerFactory loggerFactory) {	
		super();

		logger = loggerFactory.createMobileAdsLogger(TAG);
	}

	/**
	 * Passes the viewability parameters of the event to the ad's JavaScript
	 * viewability bridge.
	 * 
	 * @param adWebView
	 *            the web view to run the script in.
	 * @param evt
	 *            the event carrying the viewability parameters.
	 */
	public void sendViewabilityChange(final AdWebView adWebView,
			final SDKEvent evt) {
		// The parameter is concatenated into a single-quoted JavaScript string literal. A null
		// parameter becomes the text 'null'.
		adWebView.loadJavascript("viewableBridge.viewabilityChange('"
				+ evt.getParameter("VIEWABLE_PARAMS") + "');");
	}

	@Override
	public void onSDKEvent(final SDKEvent evt, final AdWebView adWebView) {
		logger.debug(evt.getEventType().toString());

		// Only VIEWABLE events reach the web view. Every other event type is just logged.
		switch (evt.getEventType()) {

		case VIEWABLE:
			sendViewabilityChange(adWebView, evt);
			break;
		default:
			break;
		}
	}

}
