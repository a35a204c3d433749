package com.syvara.drawme2;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static int metaButtonBarButtonStyle = 0x7f0300bc;
        public static int metaButtonBarStyle = 0x7f0300bd;
    }

    public static final class color {
        private color() {}

        public static int black_overlay = 0x7f050021;
        public static int colorAccent = 0x7f05002e;
        public static int colorPrimary = 0x7f05002f;
        public static int colorPrimaryDark = 0x7f050030;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 0x7f07006e;
        public static int icon = 0x7f07006f;
    }

    public static final class id {
        private id() {}

        public static int camerasurfaceview = 0x7f08004a;
        public static int fullscreen_content_controls = 0x7f08005f;
        public static int takephotobutton = 0x7f0800ac;
    }

    public static final class layout {
        private layout() {}

        public static int activity_camera = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class raw {
        private raw() {}

        public static int arrowleft = 0x7f0d0000;
        public static int brush0 = 0x7f0d0001;
        public static int brush0i = 0x7f0d0002;
        public static int brush10 = 0x7f0d0003;
        public static int brush10i = 0x7f0d0004;
        public static int brush14 = 0x7f0d0005;
        public static int brush14i = 0x7f0d0006;
        public static int brush15 = 0x7f0d0007;
        public static int brush15i = 0x7f0d0008;
        public static int brush17 = 0x7f0d0009;
        public static int brush17i = 0x7f0d000a;
        public static int brush2 = 0x7f0d000b;
        public static int brush20 = 0x7f0d000c;
        public static int brush20i = 0x7f0d000d;
        public static int brush21 = 0x7f0d000e;
        public static int brush21i = 0x7f0d000f;
        public static int brush22 = 0x7f0d0010;
        public static int brush22i = 0x7f0d0011;
        public static int brush23 = 0x7f0d0012;
        public static int brush23i = 0x7f0d0013;
        public static int brush26 = 0x7f0d0014;
        public static int brush26i = 0x7f0d0015;
        public static int brush27 = 0x7f0d0016;
        public static int brush27i = 0x7f0d0017;
        public static int brush28 = 0x7f0d0018;
        public static int brush28i = 0x7f0d0019;
        public static int brush2i = 0x7f0d001a;
        public static int brush3 = 0x7f0d001b;
        public static int brush32 = 0x7f0d001c;
        public static int brush32i = 0x7f0d001d;
        public static int brush33 = 0x7f0d001e;
        public static int brush33i = 0x7f0d001f;
        public static int brush34 = 0x7f0d0020;
        public static int brush34i = 0x7f0d0021;
        public static int brush3i = 0x7f0d0022;
        public static int brush4 = 0x7f0d0023;
        public static int brush4i = 0x7f0d0024;
        public static int brush8 = 0x7f0d0025;
        public static int brush8i = 0x7f0d0026;
        public static int brushprev0 = 0x7f0d0027;
        public static int brushprev1 = 0x7f0d0028;
        public static int brushprev10 = 0x7f0d0029;
        public static int brushprev11 = 0x7f0d002a;
        public static int brushprev12 = 0x7f0d002b;
        public static int brushprev13 = 0x7f0d002c;
        public static int brushprev14 = 0x7f0d002d;
        public static int brushprev15 = 0x7f0d002e;
        public static int brushprev16 = 0x7f0d002f;
        public static int brushprev17 = 0x7f0d0030;
        public static int brushprev2 = 0x7f0d0031;
        public static int brushprev3 = 0x7f0d0032;
        public static int brushprev4 = 0x7f0d0033;
        public static int brushprev5 = 0x7f0d0034;
        public static int brushprev6 = 0x7f0d0035;
        public static int brushprev7 = 0x7f0d0036;
        public static int brushprev8 = 0x7f0d0037;
        public static int brushprev9 = 0x7f0d0038;
        public static int cameraicon = 0x7f0d0039;
        public static int cart = 0x7f0d003a;
        public static int checkmark = 0x7f0d003b;
        public static int cloudalert = 0x7f0d003c;
        public static int cloudok = 0x7f0d003d;
        public static int cross = 0x7f0d0040;
        public static int dotmore7 = 0x7f0d0041;
        public static int draftsicon = 0x7f0d0042;
        public static int duplicate = 0x7f0d0043;
        public static int earthicon = 0x7f0d0044;
        public static int envelope = 0x7f0d0045;
        public static int eraser2 = 0x7f0d0046;
        public static int eye = 0x7f0d0047;
        public static int filter = 0x7f0d0048;
        public static int flag = 0x7f0d004a;
        public static int forum2_2 = 0x7f0d004b;
        public static int gears = 0x7f0d004c;
        public static int heart_empty = 0x7f0d004d;
        public static int heart_full = 0x7f0d004e;
        public static int infoicon = 0x7f0d004f;
        public static int layerflip = 0x7f0d0050;
        public static int layermove = 0x7f0d0051;
        public static int magnifierglass = 0x7f0d0052;
        public static int manicon = 0x7f0d0053;
        public static int mergedown = 0x7f0d0054;
        public static int pencilicon = 0x7f0d0055;
        public static int pencilicon2 = 0x7f0d0056;
        public static int picturestack = 0x7f0d0057;
        public static int printborderblack = 0x7f0d0058;
        public static int printborderblackpressed = 0x7f0d0059;
        public static int printbordergray = 0x7f0d005a;
        public static int printbordergraypressed = 0x7f0d005b;
        public static int printborderpicker = 0x7f0d005c;
        public static int printborderpickerpressed = 0x7f0d005d;
        public static int printborderwheel = 0x7f0d005e;
        public static int printborderwheelpressed = 0x7f0d005f;
        public static int printborderwhite = 0x7f0d0060;
        public static int printborderwhitepressed = 0x7f0d0061;
        public static int profileicon = 0x7f0d0062;
        public static int redoicon = 0x7f0d0063;
        public static int reload = 0x7f0d0064;
        public static int reload3 = 0x7f0d0065;
        public static int shareicon = 0x7f0d0066;
        public static int toolbariconlayers2 = 0x7f0d0067;
        public static int trashcan = 0x7f0d0068;
        public static int trashcan2 = 0x7f0d0069;
        public static int undoicon = 0x7f0d006a;
    }

    public static final class string {
        private string() {}

        public static int Live = 0x7f0e0000;
        public static int Sandbox = 0x7f0e0001;
        public static int action_settings = 0x7f0e001d;
        public static int app_name = 0x7f0e001f;
        public static int camera_button = 0x7f0e0020;
        public static int default_web_client_id = 0x7f0e0034;
        public static int dummy_content = 0x7f0e0035;
        public static int facebook_app_id = 0x7f0e0036;
        public static int facebook_client_token = 0x7f0e0037;
        public static int fb_login_protocol_scheme = 0x7f0e003b;
        public static int file_provider_authority = 0x7f0e003d;
        public static int firebase_database_url = 0x7f0e003e;
        public static int gcm_defaultSenderId = 0x7f0e003f;
        public static int google_api_key = 0x7f0e0040;
        public static int google_app_id = 0x7f0e0041;
        public static int google_crash_reporting_api_key = 0x7f0e0042;
        public static int google_storage_bucket = 0x7f0e0043;
        public static int hello_world = 0x7f0e0044;
        public static int main_activity_gallery_button_text = 0x7f0e0045;
        public static int main_activity_remote_button_text = 0x7f0e0046;
        public static int project_id = 0x7f0e0054;
        public static int title_activity_camera = 0x7f0e005e;
        public static int title_activity_checkout = 0x7f0e005f;
        public static int title_activity_order_receipt = 0x7f0e0060;
        public static int title_activity_payment = 0x7f0e0061;
        public static int title_section1 = 0x7f0e0062;
        public static int title_section2 = 0x7f0e0063;
        public static int title_section3 = 0x7f0e0064;
    }

    public static final class style {
        private style() {}

        public static int AppBaseTheme = 0x7f0f0005;
        public static int AppTheme = 0x7f0f0006;
        public static int ButtonBar = 0x7f0f00a3;
        public static int ButtonBarButton = 0x7f0f00a4;
        public static int FullscreenActionBarStyle = 0x7f0f00a5;
        public static int FullscreenTheme = 0x7f0f00a6;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] ButtonBarContainerTheme = { 0x7f0300bc, 0x7f0300bd };
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
    }

    public static final class xml {
        private xml() {}

        public static int file_provider_paths = 0x7f110001;
    }
}
