/*
 * Supplies the numbers used to move a player between word pools 1 to 9. GetUserAverage picks a
 * random average inside the band given for a pool. CalculateAverage turns correct and total counts
 * into a percentage. GetRandomPoolSetCategory chooses the next pool by comparing the new average
 * with the current one. It moves down when the average falls and stays level or moves up
 * otherwise.
 */
package com.evbera.game_base;

import android.util.Log;

import com.evbera.utils.MathUtils;

public class CalculateUserAverage {

    public static int GetUserAverage(int poolID) {
        // Pool IDs outside 1 to 9 keep this default of 50.
        int userAverage = 50;
        switch (poolID) {

            case 1:
                userAverage = MathUtils.getRandomNumberInRange(0, 9);
                break;
            case 2:
                userAverage = MathUtils.getRandomNumberInRange(10, 19);
                break;

            case 3:
                userAverage = MathUtils.getRandomNumberInRange(20, 29);
                break;

            case 4:
                userAverage = MathUtils.getRandomNumberInRange(30, 39);
                break;

            case 5:
                userAverage = MathUtils.getRandomNumberInRange(40, 49);
                break;

            case 6:
                userAverage = MathUtils.getRandomNumberInRange(50, 59);
                break;

            case 7:
                userAverage = MathUtils.getRandomNumberInRange(60, 69);
                break;

            case 8:
                userAverage = MathUtils.getRandomNumberInRange(70, 79);
                break;

            case 9:
                // Pool 9 uses the wider range of 80 to 99.
                userAverage = MathUtils.getRandomNumberInRange(80, 99);
                break;
        }
        return userAverage;
    }

    /**
     * Calculates the percentage of correct attempts
     *
     * @param currentCorrectCounts number of correct attempts
     * @param savedAttempts        number of attempts
     * @return average in percent
     */
    public static double CalculateAverage(int currentCorrectCounts, int savedAttempts) {
        double newAverage;
        // Example: 3 correct out of 4 gives 300 / 4.0 = 75.0. Because the division is in double,
        // zero attempts gives Infinity, or NaN when the correct count is also 0.
        newAverage = ((double) (currentCorrectCounts * 100) / savedAttempts);
        Log.e("User Calculated Average", " - " + newAverage);
        return newAverage;
    }


    /**
     * Calculates PoolID category
     *
     * @param newAverage     newly calculated average
     * @param currentAverage 50/last calculated average
     * @param currentPoolID  last saved pool id/last calculated pool id
     * @return Pool Category poolID
     */
    public static int GetRandomPoolSetCategory(double newAverage, double currentAverage, int currentPoolID) {
        // With a falling average, pool 1 keeps this value of 1.
        int poolId = 1;

        if (newAverage < currentAverage) {
            if (currentPoolID != 1) {
                // With a falling average, pool 2 draws between 1 and 2, and pool 5 draws between 3
                // and 5.
                if (currentPoolID == 2)
                    poolId = MathUtils.getRandomNumberInRange(1, currentPoolID + 1 - 1);
                else
                    poolId = MathUtils.getRandomNumberInRange((currentPoolID - 2), (currentPoolID + 1 - 1));
            }
        } else {
            // With an equal or higher average, pool 9 stays at 9, and pool 4 draws between 4 and
            // 5.
            if (currentPoolID == 9)
                poolId = 9;
            else
                poolId = MathUtils.getRandomNumberInRange(currentPoolID, currentPoolID + 2 - 1);
        }

        return poolId;
    }


}
