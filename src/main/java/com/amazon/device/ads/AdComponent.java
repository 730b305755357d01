package com.amazon.device.ads;

/**
 * Read-only view of one ad component: its identity, whether it is enabled, and the settings and
 * configuration it uses.
 */
interface AdComponent {
    /**
     * getName: Returns the component name
     *
     * @return component name as a string
     */
    String getName();

    /**
     * getDescription: Returns the component description
     *
     * @return component description as a string
     */
    String getDescription();

    /**
     * isEnabled: Returns true if the component is enabled
     *
     * @return true if enabled, false otherwise.
     */
    boolean isEnabled();

    /**
     * getSettings: Returns the AdSettings object for the AdComponent.
     *
     * @return AdSettings object
     */
    public AdSettings getSettings();

    /**
     * getConfig: Returns the AdConfig object for the AdComponent.
     *
     * @return AdConfig object
     */
    public Configuration.AdConfig getConfig();
}
