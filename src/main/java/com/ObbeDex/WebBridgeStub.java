/*
 * Holds nothing; its constructor ignores the StatisticsFragment it receives.
 */
package com.ObbeDex;

class WebBridgeStub {

    WebBridgeStub(StatisticsFragment statisticsFragment) {
    }

}
