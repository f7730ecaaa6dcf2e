/*
 * TimerTask whose run calls Initialize.finishCreate on the scheduling Timer's background thread.
 */
package com.cyleto.spintowinslots.model.initialize;

import java.util.TimerTask;

public class PanicTask extends TimerTask {

    public PanicTask() {
        super();
    }

    @Override
    public void run() {
        Initialize.finishCreate();
    }

}
