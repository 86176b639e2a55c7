package com.seldaren.scankit.poscenter;

public final class R {
    private R() {}

    public static final class color {
        public static int banner_bg = 2131034145;
        public static int banner_text = 2131034146;
        public static int ic_launcher_background = 2131034209;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher = 2131165328;
        public static int ic_launcher_foreground = 2131165329;
        public static int ic_scan = 2131165337;

        private drawable() {
        }
    }

    public static final class id {
        public static int bannerIme = 2131230807;
        public static int btnClearTest = 2131230819;
        public static int btnEnableAccessibility = 2131230820;
        public static int btnEnableIme = 2131230821;
        public static int btnEnableOverlay = 2131230822;
        public static int btnOpenApp = 2131230823;
        public static int btnPickIme = 2131230824;
        public static int btnSaveLogUrl = 2131230825;
        public static int btnSimulateScan = 2131230826;
        public static int btnSwitchIme = 2131230827;
        public static int editLogUrl = 2131230901;
        public static int editTest = 2131230902;
        public static int imeStatus = 2131230952;
        public static int switchAutoEnter = 2131231160;
        public static int switchBridge = 2131231161;
        public static int switchCameraIntercept = 2131231162;
        public static int switchSmartBridge = 2131231163;
        public static int textBridgeStatus = 2131231180;
        public static int textDevice = 2131231181;
        public static int textHintBroadcast = 2131231183;
        public static int textImeStatus = 2131231184;
        public static int textLanding = 2131231185;
        public static int textLastScan = 2131231186;
        public static int textSmartStatus = 2131231187;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int camera_overlay = 2131427357;
        public static int ime_panel = 2131427375;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int accessibility_description = 2131689499;
        public static int accessibility_name = 2131689500;
        public static int app_description = 2131689502;
        public static int app_name = 2131689503;
        public static int banner_ime = 2131689505;
        public static int bridge_off = 2131689512;
        public static int bridge_on = 2131689513;
        public static int bridge_switch = 2131689514;
        public static int btn_clear = 2131689515;
        public static int btn_enable_accessibility = 2131689516;
        public static int btn_enable_ime = 2131689517;
        public static int btn_enable_overlay = 2131689518;
        public static int btn_pick_ime = 2131689519;
        public static int btn_save_url = 2131689520;
        public static int camera_intercept_switch = 2131689528;
        public static int camera_overlay_text = 2131689529;
        public static int device_line = 2131689534;
        public static int hint_broadcast = 2131689541;
        public static int hint_log_server = 2131689542;
        public static int hint_test = 2131689543;
        public static int ime_btn_app = 2131689545;
        public static int ime_btn_switch = 2131689546;
        public static int ime_idle = 2131689547;
        public static int ime_injected = 2131689548;
        public static int ime_last = 2131689549;
        public static int ime_name = 2131689550;
        public static int ime_skipped = 2131689551;
        public static int ime_status_disabled = 2131689552;
        public static int ime_status_enabled_not_selected = 2131689553;
        public static int ime_status_ok = 2131689554;
        public static int label_log_server = 2131689556;
        public static int landing_url = 2131689557;
        public static int last_scan_fmt = 2131689558;
        public static int last_scan_none = 2131689559;
        public static int no = 2131689660;
        public static int notification_channel = 2131689661;
        public static int notification_text = 2131689662;
        public static int notification_title = 2131689663;
        public static int section_camera_intercept = 2131689673;
        public static int section_debug = 2131689674;
        public static int section_last = 2131689675;
        public static int section_setup = 2131689676;
        public static int section_smart_bridge = 2131689677;
        public static int section_status = 2131689678;
        public static int section_test = 2131689679;
        public static int smart_bridge_auto_enter = 2131689682;
        public static int smart_bridge_status_off = 2131689683;
        public static int smart_bridge_status_on = 2131689684;
        public static int smart_bridge_switch = 2131689685;
        public static int title_main = 2131689687;
        public static int toast_enable_ime = 2131689688;
        public static int yes = 2131689689;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ScanKitBridge = 2131755633;

        private style() {
        }
    }

    public static final class xml {
        public static int accessibility_service_config = 2131886080;
        public static int method = 2131886081;

        private xml() {
        }
    }
}
