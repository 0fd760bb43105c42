package obririx.tubondi;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static final int fade_in = 0x7f01001c;
        public static final int fade_out = 0x7f01001d;
    }
    public static final class color {
        private color() {}
        public static final int black = 0x7f050021;
        public static final int blue = 0x7f050022;
        public static final int colorAccent = 0x7f050035;
        public static final int colorPrimary = 0x7f050036;
        public static final int colorPrimaryDark = 0x7f050037;
        public static final int color_1 = 0x7f050038;
        public static final int color_2 = 0x7f050039;
        public static final int color_3 = 0x7f05003a;
        public static final int color_4 = 0x7f05003b;
        public static final int color_5 = 0x7f05003c;
        public static final int color_6 = 0x7f05003d;
        public static final int color_7 = 0x7f05003e;
        public static final int green = 0x7f050078;
        public static final int white = 0x7f050323;
        public static final int yellow = 0x7f050328;
    }
    public static final class dimen {
        private dimen() {}
        public static final int activity_horizontal_margin = 0x7f060051;
        public static final int activity_vertical_margin = 0x7f060052;
        public static final int fab_margin = 0x7f060094;
        public static final int nav_header_height = 0x7f060311;
        public static final int nav_header_vertical_spacing = 0x7f060312;
    }
    public static final class drawable {
        private drawable() {}
        public static final int draw_bg = 0x7f07009d;
        public static final int ic_launcher_background = 0x7f0700ab;
        public static final int logo = 0x7f0700b5;
        public static final int logo_trans = 0x7f0700b6;
        public static final int mark_bus_1 = 0x7f0700c2;
        public static final int mark_bus_2 = 0x7f0700c3;
        public static final int nearbystop = 0x7f0700f4;
        public static final int nearbystop_cba = 0x7f0700f5;
        public static final int nearbystop_e = 0x7f0700f6;
        public static final int nearbystop_mo = 0x7f0700f7;
        public static final int nearbystop_n = 0x7f0700f8;
        public static final int nearbystop_ne = 0x7f0700f9;
        public static final int nearbystop_nw = 0x7f0700fa;
        public static final int nearbystop_s = 0x7f0700fb;
        public static final int nearbystop_se = 0x7f0700fc;
        public static final int nearbystop_sw = 0x7f0700fd;
        public static final int nearbystop_up = 0x7f0700fe;
        public static final int nearbystop_w = 0x7f0700ff;
        public static final int settings_schedules_bondis_1 = 0x7f07010e;
        public static final int settings_schedules_bondis_2 = 0x7f07010f;
        public static final int side_nav_bar = 0x7f070110;
    }
    public static final class id {
        private id() {}
        public static final int btn_main_stop_1 = 0x7f08006d;
        public static final int btn_main_stop_2 = 0x7f08006e;
        public static final int btn_main_stop_more = 0x7f08006f;
        public static final int btn_main_stop_share = 0x7f080070;
        public static final int clyt_main = 0x7f08008b;
        public static final int clyt_settings = 0x7f08008c;
        public static final int drawer_layout = 0x7f0800bb;
        public static final int etxt_main_search = 0x7f0800ce;
        public static final int grp1 = 0x7f0800ec;
        public static final int grp2 = 0x7f0800ed;
        public static final int imageView2 = 0x7f080100;
        public static final int img_settings_schedules_bondis = 0x7f080101;
        public static final int linearLayout = 0x7f080115;
        public static final int linearLayout2 = 0x7f080116;
        public static final int lyt_main_ad = 0x7f080119;
        public static final int lyt_main_container_results = 0x7f08011a;
        public static final int lyt_main_container_stop = 0x7f08011b;
        public static final int lyt_main_results = 0x7f08011c;
        public static final int main_map = 0x7f08011e;
        public static final int nav_main = 0x7f08015b;
        public static final int nav_settings = 0x7f08015c;
        public static final int nav_shareapp = 0x7f08015d;
        public static final int nav_traffic = 0x7f08015e;
        public static final int nav_view = 0x7f08015f;
        public static final int prg_main_results = 0x7f080195;
        public static final int scrl_main_results = 0x7f0801ac;
        public static final int scrollView2 = 0x7f0801b1;
        public static final int swt_settings_schedules_bondis = 0x7f0801ec;
        public static final int textView = 0x7f080205;
        public static final int toolbar = 0x7f080214;
        public static final int txt_main_close = 0x7f080223;
        public static final int txt_main_nearbystops = 0x7f080224;
        public static final int txt_main_proxbondis = 0x7f080225;
        public static final int txt_main_results = 0x7f080226;
        public static final int txt_main_results_close = 0x7f080227;
        public static final int txt_main_search = 0x7f080228;
        public static final int txt_main_share = 0x7f080229;
        public static final int txt_main_stop = 0x7f08022a;
        public static final int txt_main_stop_close = 0x7f08022b;
        public static final int txt_settings_mymail = 0x7f08022c;
        public static final int txt_settings_myweb = 0x7f08022d;
        public static final int txt_settings_playstore = 0x7f08022e;
        public static final int txt_settings_welcome = 0x7f08022f;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_main = 0x7f0b001c;
        public static final int activity_settings = 0x7f0b001d;
        public static final int app_bar_main = 0x7f0b0022;
        public static final int app_bar_settings = 0x7f0b0023;
        public static final int content_main = 0x7f0b0026;
        public static final int content_settings = 0x7f0b0027;
        public static final int nav_header_main = 0x7f0b006e;
        public static final int nav_header_settings = 0x7f0b006f;
    }
    public static final class menu {
        private menu() {}
        public static final int activity_main_drawer = 0x7f0d0000;
        public static final int activity_settings_drawer = 0x7f0d0001;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0e0000;
        public static final int ic_launcher_background = 0x7f0e0001;
        public static final int ic_launcher_foreground = 0x7f0e0002;
        public static final int ic_launcher_monochrome = 0x7f0e0003;
        public static final int ic_launcher_round = 0x7f0e0004;
        public static final int ic_launcher_round_background = 0x7f0e0005;
        public static final int ic_launcher_round_foreground = 0x7f0e0006;
        public static final int ic_launcher_round_monochrome = 0x7f0e0007;
    }
    public static final class raw {
        private raw() {}
        public static final int gps_style = 0x7f100001;
    }
    public static final class string {
        private string() {}
        public static final int ADMOB_ID = 0x7f110000;
        public static final int MAPS_KEY = 0x7f110002;
        public static final int app_name = 0x7f11001f;
        public static final int credits = 0x7f110045;
        public static final int default_web_client_id = 0x7f110046;
        public static final int emoji_bus = 0x7f110047;
        public static final int emoji_cba = 0x7f110048;
        public static final int emoji_clock = 0x7f110049;
        public static final int emoji_close = 0x7f11004a;
        public static final int emoji_magnifying = 0x7f11004b;
        public static final int emoji_mo = 0x7f11004c;
        public static final int emoji_refresh = 0x7f11004d;
        public static final int emoji_share = 0x7f11004e;
        public static final int emoji_stop = 0x7f11004f;
        public static final int emoji_tick = 0x7f110050;
        public static final int emoji_up = 0x7f110051;
        public static final int firebase_database_url = 0x7f11005c;
        public static final int gcm_defaultSenderId = 0x7f11005d;
        public static final int google_api_key = 0x7f11005e;
        public static final int google_app_id = 0x7f11005f;
        public static final int google_crash_reporting_api_key = 0x7f110060;
        public static final int google_storage_bucket = 0x7f110061;
        public static final int myMail_link = 0x7f1100c9;
        public static final int myWeb_link = 0x7f1100ca;
        public static final int navigation_drawer_close = 0x7f1100ce;
        public static final int navigation_drawer_open = 0x7f1100cf;
        public static final int playStore_link = 0x7f1100df;
        public static final int project_id = 0x7f1100e0;
        public static final int settings_mymail_btn = 0x7f1100ec;
        public static final int settings_myweb_btn = 0x7f1100ed;
        public static final int settings_playstore_btn = 0x7f1100ee;
        public static final int settings_schedules_bondis = 0x7f1100ef;
        public static final int settings_txt = 0x7f1100f0;
        public static final int title_activity_main = 0x7f1100f5;
        public static final int title_activity_main_emoji = 0x7f1100f6;
        public static final int title_activity_settings = 0x7f1100f7;
        public static final int title_activity_settings_emoji = 0x7f1100f8;
        public static final int title_activity_shareapp_emoji = 0x7f1100f9;
        public static final int title_activity_traffic_emoji = 0x7f1100fa;
        public static final int title_activity_zone_emoji = 0x7f1100fb;
        public static final int txt_bus_0 = 0x7f1100fc;
        public static final int txt_error_data = 0x7f1100fd;
        public static final int txt_error_data_timeout = 0x7f1100fe;
        public static final int txt_line_input = 0x7f1100ff;
        public static final int txt_line_input_alert = 0x7f110100;
        public static final int txt_line_input_error = 0x7f110101;
        public static final int txt_line_input_no = 0x7f110102;
        public static final int txt_line_searching = 0x7f110103;
        public static final int txt_search = 0x7f110104;
        public static final int txt_stop_loading = 0x7f110105;
        public static final int txt_stop_no_1 = 0x7f110106;
        public static final int txt_stop_no_2 = 0x7f110107;
        public static final int txt_stop_share = 0x7f110108;
        public static final int txt_travel_loading = 0x7f110109;
        public static final int txt_travel_no = 0x7f11010a;
    }
    public static final class style {
        private style() {}
        public static final int AppTheme = 0x7f12000b;
        public static final int AppTheme_AppBarOverlay = 0x7f12000c;
        public static final int AppTheme_NoActionBar = 0x7f12000d;
        public static final int AppTheme_PopupOverlay = 0x7f12000e;
        public static final int Theme_AppCompat_NoActionBar_FullScreen = 0x7f120249;
    }
    public static final class xml {
        private xml() {}
        public static final int network_security_config = 0x7f140003;
    }
}
