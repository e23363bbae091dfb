/*
 * Returns a random drawable resource id, chosen from three images for a correct answer or six for
 * an incorrect one. Each pick bounds the random index by its array's length, so adding an image to
 * either array needs no other change.
 */
package com.evbera.utils;

import com.evbera.R;

public class GetRandomSmilie {

    private static final int[] correctSmilie = {R.drawable.ic_correct, R.drawable.ic_correct1, R.drawable.ic_correct2};

    private static final int[] inCorrectSmilie = {R.drawable.ic_incorrect, R.drawable.ic_incorrect1, R.drawable.ic_incorrect2,
            R.drawable.ic_incorrect3, R.drawable.ic_incorrect4, R.drawable.ic_incorrect5};

    public static int getCorrectRandomSmilie() {
        int index = MathUtils.getRandomNumberInRange(0, correctSmilie.length - 1);
        return correctSmilie[index];
    }

    public static int getInCorrectRandomSmilie() {
        int index = MathUtils.getRandomNumberInRange(0, inCorrectSmilie.length - 1);
        return inCorrectSmilie[index];
    }

}
