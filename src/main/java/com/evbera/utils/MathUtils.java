package com.evbera.utils;

import java.util.Random;

public class MathUtils {

    private static final Random random = new Random();

    /**
     * Both bounds are included; max must not be below min.
     */
    public static int getRandomNumberInRange(int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("max must not be below min");
        }
        return random.nextInt((max - min) + 1) + min;
    }
}
