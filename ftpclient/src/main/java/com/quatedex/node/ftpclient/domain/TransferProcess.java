/*
 * Shares a progress value between threads; volatile makes each write visible to readers without
 * locking.
 */
package com.quatedex.node.ftpclient.domain;

/**
 * 传输进度(百分比，0到100)
 */
public class TransferProcess {

    private volatile int process;

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }
}
