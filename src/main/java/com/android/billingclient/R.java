package com.android.billingclient;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}

        public static int com_android_billingclient_registration_info = 0x7f0d003f;
        public static int com_android_billingclient_heterodyne_info = 0x7f0d003e;
    }

    public static final class xml {
        private xml() {}

        public static int com_android_billingclient_phenotype = 0x7f110000;
    }
}
