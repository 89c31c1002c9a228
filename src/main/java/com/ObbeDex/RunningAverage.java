/*
 * Adds up samples, and computeAverage returns their mean and starts a new batch. For example,
 * samples 2 and 4 give 3, and then sum and count reset. With no samples it returns 0 and leaves
 * the batch untouched.
 */
package com.ObbeDex;

/* Compute the overall AVERAGE
 */
public class RunningAverage {
    private double average;
    public double lastAverage;
    public double sum = 0;
    public int count;

    public double computeAverage() {
        if (count == 0)
            average = 0.0;
        else {
            average = sum / count;
            sum = 0;
            count = 0;
        }
        return lastAverage = average;

    }


    RunningAverage() {
        count = 0;
    }


    public void addSample(double value) {
        sum += value;
        count++;
    }
}
