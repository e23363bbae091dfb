package com.evbera;

public final class Manifest {

    public static final class permission {
        /**
         * Fully qualified permission name, prefixed with the app package com.evbera.
         */
        public static final String C2D_MESSAGE = "com.evbera.permission.C2D_MESSAGE";
    }
}
