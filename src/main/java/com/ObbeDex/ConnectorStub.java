/*
 * Holds nothing; its constructor ignores the StatisticsFragment it receives.
 */
package com.ObbeDex;

class ConnectorStub {

    ConnectorStub(StatisticsFragment statisticsFragment) {
    }

}
