package com.fenmetix.supersdk.plugin.andscreenshot;

public final class R {

    private R() {
    }

    public static final class anim {

        private anim() {
        }

        public static final int animation_share = 2130771980;
    }

    public static final class color {

        private color() {
        }

        public static final int colorShareBack = 2131034157;
        public static final int colorText = 2131034158;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int copy_code = 2131165284;
        public static final int save_icon = 2131165518;
        public static final int screenshot_again = 2131165519;
        public static final int screenshot_back = 2131165520;
        public static final int selector_back = 2131165522;
        public static final int weibo_share = 2131165589;
        public static final int weixin_friend = 2131165592;
        public static final int weixin_moments = 2131165593;
    }

    public static final class id {

        private id() {
        }

        public static final int iv_back = 2131230909;
        public static final int iv_copy_code = 2131230910;
        public static final int iv_save_screenshot = 2131230915;
        public static final int iv_screenshot = 2131230916;
        public static final int iv_share_friend = 2131230918;
        public static final int iv_share_moments = 2131230919;
        public static final int iv_share_weibo = 2131230920;
        public static final int rl_screenshot = 2131231066;
        public static final int rl_share = 2131231067;
        public static final int share_layout = 2131231101;
    }


    public static final class layout {

        private layout() {
        }

        public static final int activity_screenshot = 2131427357;
    }

    public static final class string {

        private string() {
        }

        public static final int QR_CODE_URL = 2131558440;
        public static final int WEIBO_APP_KEY = 2131558463;
        public static final int WX_SHARE_APP_ID = 2131558464;
        public static final int screenshot_permission_content = 2131558653;
        public static final int screenshot_permission_title = 2131558654;
    }

}
