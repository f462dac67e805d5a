/*
 * Small geometry helpers for averages, distances, products and angles between map points.
 */
package com.meltatix.cmxsdk.utils;

public class Formulas {

    public static float avgOfTwoNumbers(float number1, float number2) {
        float avg = (number1 + number2) / 2;
        return avg;
    }

    public static float distanceOfTwoPoints(float x1, float y1, float x2, float y2) {

        float x = x2 - x1; //calculating number to square in next step
        float y = y2 - y1;
        double dist;

        // For example, (0,0) to (3,4) gives sqrt(9 + 16) = 5.
        dist = Math.pow(x, 2) + Math.pow(y, 2);         //calculating Euclidean distance
        dist = Math.sqrt(dist);
        return (float) dist;
    }

    public static double angleBetweenTwoPoints(float x, float y, float x1, float y1) {
        // The result is in degrees, from -180 to 180, measured from the positive x axis; (0,0) to
        // (1,1) gives 45.
        double angle = Math.atan2(y1 - y, x1 - x) * 180 / Math.PI;
        return angle;
    }

    public static float mulOfTwovalues(float x, float y) {
        return x * y;
    }


}
