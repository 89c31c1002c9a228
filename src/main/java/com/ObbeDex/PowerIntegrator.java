/*
 * Turns altitude changes into energy steps for vehicleMass and keeps separate running totals of
 * gains and losses. It derives a rate from the time between calls and hands the totals and the
 * rate to the listener, which must be an ObdController or the cast fails.
 */
package com.ObbeDex;

public class PowerIntegrator {
    private double power;  /* instantaneous power in WHour/hour*/
    private double positiveTotal;
    private double negativeTotal;
    private double averagePower;
    private double vehicleMass = 1800;
    private long currentTime;
    private long lastTime;
    private TripListener listener;

    public void updateEnergy(double altitude, double oldAltitude) {

        currentTime = System.currentTimeMillis();    // time in miliseconds from 1970

        // The step is Δh·m·9.81/3600. A 2 m climb gives 2 × 1800 × 9.81 / 3600 = 9.81.
        power = (altitude - oldAltitude) * (vehicleMass * 9.81) / 3600;

        if (power > 0)
            positiveTotal += power;
        else
            negativeTotal += power;


        // The rate is skipped on the first call (lastTime 0) and when two calls share a
        // millisecond. A step of 9.81 over 1000 ms gives 9.81 × 1000 × 3600 / 1000 = 35316.
        if ((currentTime - lastTime) != 0 && (lastTime != 0))
            averagePower = power * 1000 * 3600 / (currentTime - lastTime);

        lastTime = currentTime;
        /* pass the totals and the average power to the listener */
        if (listener != null) {
            ObdController controller = (ObdController) listener;
            controller.positiveEnergy = positiveTotal;
            controller.negativeEnergy = negativeTotal;
            controller.onPowerUpdate(averagePower);
        }
    }

    public void setListener(TripListener listener) {
        this.listener = listener;
    }
}
