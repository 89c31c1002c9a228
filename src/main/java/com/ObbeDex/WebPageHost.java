/*
 * Host callbacks used by the statistics side: a page-ready signal, access to the PidDatabase and
 * registration of the StatisticsFragment.
 */
package com.ObbeDex;

public interface WebPageHost {

    public void onPageReady();

    public PidDatabase getDatabase();

    public void attachFragment(StatisticsFragment statisticsFragment);

}
