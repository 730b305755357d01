package com.amazon.device.ads;

/**
 * Helper class for IDFA.
 */
class IdfaParameter extends DeviceParameter {
    /**
     * Constructs a {@link DeviceParameter}, using the default
     * {@link PropertyResolver} and a new {@link LoggerFactory}.
     */
	IdfaParameter() {
        // Uses the shared PropertyResolver instance. DeviceParameter also keeps one static
        // IdfaParameter built this way.
        this(PropertyResolver.getInstance(), new LoggerFactory());
    }

    /**
     * Constructs a {@link DeviceParameter}, using the given values for helping
     * to resolve the parameter value.
     *
     * @param parameterStore
     *            the {@link PropertyResolver} to be used
     * @param loggerFactory
     *            the {@link LoggerFactory} to be used
     */
	IdfaParameter(final PropertyResolver parameterStore, final LoggerFactory loggerFactory) {
        // The value is sent under "idfa", and a value stored under "debug.idfa" takes its place.
        super(parameterStore, "idfa", "debug.idfa", loggerFactory);
    }

    @Override
    protected String getParameterValue(final AdLoader.AdSession session) {
        // Assumes the session, request info and advertising info are all non-null. A null or empty
        // identifier leaves "idfa" out of the request.
        return session.getRequestInfo().getAdvertisingInfo().getIdentifier();
    }
	
}
