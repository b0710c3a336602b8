package com.melvovia.hammerandroidplugin;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_background = 0x7f08017b;
        public static int ic_launcher_foreground = 0x7f08017c;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f100001;
        public static int ic_launcher_round = 0x7f100004;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f130022;

        private string() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f160001;
        public static int data_extraction_rules = 0x7f160003;

        private xml() {}
    }
}
