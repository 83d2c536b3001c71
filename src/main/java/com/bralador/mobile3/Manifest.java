/*
 * Declares the app's custom permission names as string constants, grouped in a nested permission
 * class so code can reference them by field.
 */
package com.bralador.mobile3;

public final class Manifest {
    public static final class permission {
         public static final String RECEIVE_ADM_MESSAGE = "com.bralador.mobile3.permission.RECEIVE_ADM_MESSAGE";
         public static final String GET_ACCOUNTS = "com.bralador.mobile3.permission.GET_ACCOUNTS";
         public static final String C2D_MESSAGE = "com.bralador.mobile3.permission.C2D_MESSAGE";
    }
}
