package com.veltenia.edsa.dtg.util;

import com.veltenia.edsa.dtg.model.SwipeEventEnum;

/**
 * This class provides functionality for getting correct swipe event related enum objects
 */
public class SwipeEventUtil {

    /**
     * Movement must exceed this on either axis to count as a swipe.
     */
    static final int MIN_DISTANCE = 150;

    /**
     * Determines {@link SwipeEventEnum} based on parameters
     *
     * @param downX X coordinate of the down motion event
     * @param upX   X coordinate of the up motion event
     * @param downY Y coordinate of the down motion event
     * @param upY   Y coordinate of the up motion event
     * @return swipe event enum
     */
    public static SwipeEventEnum getSwipeEventEnum(float downX, float upX, float downY, float upY) {

        float swipeHDistance = upX - downX;
        float swipeVDistance = upY - downY;

        // Strictly greater: a move of exactly 150 on both axes returns null.
        if (Math.abs(swipeHDistance) > MIN_DISTANCE || Math.abs(swipeVDistance) > MIN_DISTANCE) {

            return getSwipeEventEnum(swipeHDistance, swipeVDistance);

        }
        return null;
    }

    private static SwipeEventEnum getSwipeEventEnum(float swipeHDistance, float swipeVDistance) {

        // The dominant axis decides; equal distances count as horizontal. Example: dx -200, dy 100
        // gives LEFT.
        if (Math.abs(swipeHDistance) >= Math.abs(swipeVDistance)) {
            if (swipeHDistance < 0) {
                return SwipeEventEnum.LEFT;
            }
            return SwipeEventEnum.RIGHT;
        }
        // Screen Y grows downward, so a negative vertical distance is an upward swipe.
        if (swipeVDistance < 0) {
            return SwipeEventEnum.UP;
        }
        return SwipeEventEnum.DOWN;
    }

}
