package com.fenmetix.supersdk.plugin.andcaptcha;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int captcha_bg = 2131165279;
        public static final int captcha_load_fail = 2131165280;
        public static final int captcha_loading = 2131165281;
        public static final int js_dialog_bg = 2131165325;
        public static final int js_dialog_btn_bg = 2131165326;
        public static final int super_btn_bg = 2131165528;
        public static final int super_dialog_bg = 2131165529;
        public static final int super_line = 2131165530;
        public static final int supersdk_toast_background_white = 2131165532;
    }

    public static final class id {
        private id() {
        }

        public static final int captcha_webview = 2131230793;
        public static final int js_confirm = 2131230932;
        public static final int js_message = 2131230933;
        public static final int load_captcha_fail = 2131230946;
        public static final int loading_captcha = 2131230948;
        public static final int super_dialog_confirm = 2131231128;
        public static final int super_dialog_content = 2131231129;
        public static final int super_dialog_title = 2131231130;
        public static final int tv_super_toast = 2131231197;
    }


    public static final class layout {
        private layout() {
        }

        public static final int captcha_dialog = 2131427367;
        public static final int js_dialog = 2131427394;
        public static final int supersdk_dialog = 2131427466;
        public static final int supersdk_toast = 2131427467;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131558510;
    }


    public static final class style {
        private style() {
        }

        public static final int super_dialog_style = 2131624465;
    }
}
