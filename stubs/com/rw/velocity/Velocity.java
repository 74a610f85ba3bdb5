// Stand-in for the Velocity networking library (com.rw.velocity; not served here): only the
// logging switch that the first commit's NetLog reads.
package com.rw.velocity;

public class Velocity {

    public static class Settings {
        public static boolean LOGS_ENABLED = false;
    }
}
