package de.brettspielwelt.genericbase;

/** The build's project settings, read by FactoryImpl. No real keys: billing and push stay unconfigured. */
public class BswParams {
    public static final String PROJECT_GROUP = "de.nornelin";
    public static final String PROJECT_NAME = "AXIOhexa";
    public static final String GOOGLE_PUBLIC_KEY = "";
    public static final String GOOGLE_GCM_ID = "";
}
