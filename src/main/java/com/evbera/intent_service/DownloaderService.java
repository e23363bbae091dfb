package com.evbera.intent_service;

/**
 * This class demonstrates the minimal client implementation of the
 * DownloaderService from the Downloader library.
 */
public class DownloaderService extends com.google.android.vending.expansion.downloader.impl.DownloaderService {
    /**
     * These overrides supply the alarm receiver class, public key and salt that the base
     * downloader service reads.
     */
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0 };

    @Override
    public String getAlarmReceiverClassName() {
        return DownloaderAlarmReceiver.class.getName();
    }


    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }



    @Override
    public byte[] getSALT() {
        return SALT;
    }

}
