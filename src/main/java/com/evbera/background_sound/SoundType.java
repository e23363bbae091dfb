/*
 * Names the user actions that PlaySound_OnAction maps to sounds.
 */
package com.evbera.background_sound;

public enum SoundType {

    WRONG,
    SUCCESS,
    SWIPE,
    TAP,
    RETAP,
    TIMEUP,
    LASTSEC
}
