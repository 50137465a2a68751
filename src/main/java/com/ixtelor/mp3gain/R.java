package com.ixtelor.mp3gain;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_stat_ixtelor = 0x7f0700a1;

        private drawable() {}
    }
}
