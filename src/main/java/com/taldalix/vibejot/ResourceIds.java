/*
 * Holds Android resource IDs as int fields, grouped in nested classes by resource type in the
 * shape of an R class. Each nested class has a private constructor, so none can be instantiated.
 * The fields are static but not final, so they are not compile-time constants and cannot serve as
 * switch case labels. Each value has to match the ID of the packaged resource it names.
 */
package com.taldalix.vibejot;

public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;

        private mipmap() {
        }
    }

    public static final class layout {
        public static int umeng_login_custom = 2131427427;

        private layout() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131820546;

        private xml() {
        }
    }

    public static final class drawable {
        public static int launch_background = 2131165305;
        public static int splash_screen = 2131165382;

        private drawable() {
        }
    }

    public static final class id {
        public static int iv_umeng_back = 2131230948;

        private id() {
        }
    }

    public static final class string {
        public static int app_name = 2131623968;

        private string() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 2131689635;
        public static int NormalTheme = 2131689636;
        public static int PolicyWebTheme = 2131689654;
        public static int UmengBridgeTheme = 2131689790;

        private style() {
        }
    }
}
