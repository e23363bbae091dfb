package com.evbera.fcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Local broadcast action sent after every registration attempt, whether it succeeded or
     * failed.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
