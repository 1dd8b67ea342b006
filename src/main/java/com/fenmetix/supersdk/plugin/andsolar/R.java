package com.fenmetix.supersdk.plugin.andsolar;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int SOLAR_TRACK_APP_KEY = 2131558446;
        public static final int SOLAR_TRACK_DEBUG_MODE = 2131558447;
    }

}
