/*
 * Holds the broadcast permission name as a constant for use inside the app.
 */
package net.renlerix.ddb;

 final public class Manifest {

     public final static class permission {

        public static final String KW_SDK_BROADCAST = "net.renlerix.ddb.permission.KW_SDK_BROADCAST";

    }

}
