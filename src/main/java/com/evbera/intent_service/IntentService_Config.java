/*
 * Holds the action and extra names that BackgroundIntentService's countdown broadcasts use, for
 * receivers to match.
 */
package com.evbera.intent_service;

public class IntentService_Config {

    public static final String GAME_TIMER_TASK = "game_timer_task";
    public static final String TIMER_VALUE = "timer_value";
    public static final String GAME_RESULT_TIMER_TASK = "game_timer_task";
}
