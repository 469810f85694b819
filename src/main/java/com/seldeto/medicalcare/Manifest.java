/*
 * Holds the app's custom permission names as string constants in the nested permission class;
 * three use the package name plus .permission, while MESSAGE uses the package name plus
 * .push.permission.
 */
package com.seldeto.medicalcare;

public final class Manifest {
    /**
     * Custom permission names, each prefixed with the application package com.seldeto.medicalcare.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.seldeto.medicalcare.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.seldeto.medicalcare.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.seldeto.medicalcare.permission.MIPUSH_RECEIVE";
        public static final String RECEIVE_MSG = "com.seldeto.medicalcare.permission.RECEIVE_MSG";
    }
}
