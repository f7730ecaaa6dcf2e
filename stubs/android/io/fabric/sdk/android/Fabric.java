// Stand-in for Fabric (crash reporting kit host): its logger writes to android.util.Log.
package io.fabric.sdk.android;

public class Fabric {

    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }
}
