package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130968624;
        public static int font = 2130969097;
        public static int fontProviderAuthority = 2130969099;
        public static int fontProviderCerts = 2130969100;
        public static int fontProviderFetchStrategy = 2130969102;
        public static int fontProviderFetchTimeout = 2130969103;
        public static int fontProviderPackage = 2130969104;
        public static int fontProviderQuery = 2130969105;
        public static int fontStyle = 2130969107;
        public static int fontVariationSettings = 2130969108;
        public static int fontWeight = 2130969109;
        public static int ttcIndex = 2130969862;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100417;
        public static int notification_icon_bg_color = 2131100418;
        public static int ripple_material_light = 2131100431;
        public static int secondary_text_default_material_light = 2131100433;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165270;
        public static int compat_button_inset_vertical_material = 2131165271;
        public static int compat_button_padding_horizontal_material = 2131165272;
        public static int compat_button_padding_vertical_material = 2131165273;
        public static int compat_control_corner_material = 2131165274;
        public static int compat_notification_large_icon_max_height = 2131165275;
        public static int compat_notification_large_icon_max_width = 2131165276;
        public static int notification_action_icon_size = 2131165999;
        public static int notification_action_text_size = 2131166000;
        public static int notification_big_circle_margin = 2131166001;
        public static int notification_content_margin_start = 2131166002;
        public static int notification_large_icon_height = 2131166003;
        public static int notification_large_icon_width = 2131166004;
        public static int notification_main_column_padding_top = 2131166005;
        public static int notification_media_narrow_margin = 2131166006;
        public static int notification_right_icon_size = 2131166007;
        public static int notification_right_side_padding_top = 2131166008;
        public static int notification_small_icon_background_padding = 2131166009;
        public static int notification_small_icon_size_as_large = 2131166010;
        public static int notification_subtext_size = 2131166011;
        public static int notification_top_pad = 2131166012;
        public static int notification_top_pad_large_text = 2131166013;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231148;
        public static int notification_bg = 2131231149;
        public static int notification_bg_low = 2131231150;
        public static int notification_bg_low_normal = 2131231151;
        public static int notification_bg_low_pressed = 2131231152;
        public static int notification_bg_normal = 2131231153;
        public static int notification_bg_normal_pressed = 2131231154;
        public static int notification_icon_background = 2131231155;
        public static int notification_template_icon_bg = 2131231157;
        public static int notification_template_icon_low_bg = 2131231158;
        public static int notification_tile_bg = 2131231159;
        public static int notify_panel_notification_icon_bg = 2131231160;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131361855;
        public static int action_divider = 2131361857;
        public static int action_image = 2131361858;
        public static int action_text = 2131361864;
        public static int actions = 2131361865;
        public static int async = 2131361881;
        public static int blocking = 2131361895;
        public static int chronometer = 2131361930;
        public static int forever = 2131362105;
        public static int icon = 2131362131;
        public static int icon_group = 2131362132;
        public static int info = 2131362141;
        public static int italic = 2131362168;
        public static int line1 = 2131362179;
        public static int line3 = 2131362180;
        public static int normal = 2131362276;
        public static int notification_background = 2131362278;
        public static int notification_main_column = 2131362279;
        public static int notification_main_column_container = 2131362280;
        public static int right_icon = 2131362343;
        public static int right_side = 2131362344;
        public static int tag_transition_group = 2131362462;
        public static int tag_unhandled_key_event_manager = 2131362463;
        public static int tag_unhandled_key_listeners = 2131362464;
        public static int text = 2131362466;
        public static int text2 = 2131362467;
        public static int time = 2131362483;
        public static int title = 2131362484;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427398;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131558534;
        public static int notification_action_tombstone = 2131558535;
        public static int notification_template_custom_big = 2131558542;
        public static int notification_template_icon_group = 2131558543;
        public static int notification_template_part_chronometer = 2131558547;
        public static int notification_template_part_time = 2131558548;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131886341;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131952101;
        public static int TextAppearance_Compat_Notification_Info = 2131952102;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952104;
        public static int TextAppearance_Compat_Notification_Time = 2131952107;
        public static int TextAppearance_Compat_Notification_Title = 2131952109;
        public static int Widget_Compat_NotificationActionContainer = 2131952470;
        public static int Widget_Compat_NotificationActionText = 2131952471;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, R.attr.alpha, 2130969222};
        public static int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, 2130969101, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery, 2130969106};
        public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}
