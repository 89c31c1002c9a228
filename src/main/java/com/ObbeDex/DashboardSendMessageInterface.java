package com.ObbeDex;

class DashboardSendMessageInterface {

    DashboardSendMessageInterface(DashboardFragment fragment) {
    }
}
