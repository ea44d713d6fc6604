package com.sellavia.bake;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name scoped to the com.sellavia.bake package, for JPush messages.
         */
        public static final String JPUSH_MESSAGE = "com.sellavia.bake.permission.JPUSH_MESSAGE";
    }
}
