/*
 * Holds twelve Long values in two groups of six, UpRangeOne to UpRangeSix and DownRangeOne to
 * DownRangeSix. It can be built empty or with all twelve at once. Each value has its own getter
 * and setter over the matching public field, so reads and writes by either route see the same
 * value.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class SpeedTracking {
    /**
     * These are boxed Longs, so any of them may be null. Arithmetic such as UpRangeOne + 1 throws
     * NullPointerException on an instance built with the no-arg constructor and never filled.
     */
    public Long UpRangeOne;
    public Long UpRangeTwo;
    public Long UpRangeThree;
    public Long UpRangeFour;
    public Long UpRangeFive;
    public Long UpRangeSix;
    /**
     * The down fields mirror the up fields one to one, from One through Six.
     */
    public Long DownRangeOne;
    public Long DownRangeTwo;
    public Long DownRangeThree;
    public Long DownRangeFour;
    public Long DownRangeFive;
    public Long DownRangeSix;

    /**
     * Leaves all twelve fields null.
     */
    public SpeedTracking() {
    }

    /**
     * Takes all six up values first and then all six down values, each group in One-to-Six order.
     * Since every parameter is a Long, swapping two arguments compiles silently and stores the
     * values under the wrong ranges, for example passing 5L then 3L puts 3L nowhere near
     * UpRangeOne.
     */
    public SpeedTracking(Long upRangeOne, Long upRangeTwo, Long upRangeThree, Long upRangeFour, Long upRangeFive, Long upRangeSix, Long downRangeOne, Long downRangeTwo, Long downRangeThree, Long downRangeFour, Long downRangeFive, Long downRangeSix) {
        UpRangeOne = upRangeOne;
        UpRangeTwo = upRangeTwo;
        UpRangeThree = upRangeThree;
        UpRangeFour = upRangeFour;
        UpRangeFive = upRangeFive;
        UpRangeSix = upRangeSix;
        DownRangeOne = downRangeOne;
        DownRangeTwo = downRangeTwo;
        DownRangeThree = downRangeThree;
        DownRangeFour = downRangeFour;
        DownRangeFive = downRangeFive;
        DownRangeSix = downRangeSix;
    }

    public Long getUpRangeOne() {
        return UpRangeOne;
    }

    public void setUpRangeOne(Long upRangeOne) {
        UpRangeOne = upRangeOne;
    }

    public Long getUpRangeTwo() {
        return UpRangeTwo;
    }

    public void setUpRangeTwo(Long upRangeTwo) {
        UpRangeTwo = upRangeTwo;
    }

    public Long getUpRangeThree() {
        return UpRangeThree;
    }

    public void setUpRangeThree(Long upRangeThree) {
        UpRangeThree = upRangeThree;
    }

    public Long getUpRangeFour() {
        return UpRangeFour;
    }

    public void setUpRangeFour(Long upRangeFour) {
        UpRangeFour = upRangeFour;
    }

    public Long getUpRangeFive() {
        return UpRangeFive;
    }

    public void setUpRangeFive(Long upRangeFive) {
        UpRangeFive = upRangeFive;
    }

    public Long getUpRangeSix() {
        return UpRangeSix;
    }

    public void setUpRangeSix(Long upRangeSix) {
        UpRangeSix = upRangeSix;
    }

    public Long getDownRangeOne() {
        return DownRangeOne;
    }

    public void setDownRangeOne(Long downRangeOne) {
        DownRangeOne = downRangeOne;
    }

    public Long getDownRangeTwo() {
        return DownRangeTwo;
    }

    public void setDownRangeTwo(Long downRangeTwo) {
        DownRangeTwo = downRangeTwo;
    }

    public Long getDownRangeThree() {
        return DownRangeThree;
    }

    public void setDownRangeThree(Long downRangeThree) {
        DownRangeThree = downRangeThree;
    }

    public Long getDownRangeFour() {
        return DownRangeFour;
    }

    public void setDownRangeFour(Long downRangeFour) {
        DownRangeFour = downRangeFour;
    }

    public Long getDownRangeFive() {
        return DownRangeFive;
    }

    public void setDownRangeFive(Long downRangeFive) {
        DownRangeFive = downRangeFive;
    }

    public Long getDownRangeSix() {
        return DownRangeSix;
    }

    public void setDownRangeSix(Long downRangeSix) {
        DownRangeSix = downRangeSix;
    }
}
