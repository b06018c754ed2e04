package com.fenbetia.explore;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int border_color = 2130903148;

    public static final int border_width = 2130903149;

    public static final int corner_radius = 2130903361;

    public static final int leftBottom_corner_radius = 2130903698;

    public static final int leftTop_corner_radius = 2130903699;

    public static final int rightBottom_corner_radius = 2130903907;

    public static final int rightTop_corner_radius = 2130903908;

    public static final int types = 2130904170;
  }

  public static final class color {
    private color() {}

    public static final int black = 2131034145;

    public static final int black_50 = 2131034146;

    public static final int color_162A2D = 2131034164;

    public static final int color_A95627 = 2131034165;

    public static final int color_F7A10B = 2131034166;

    public static final int color_F9B93C = 2131034167;

    public static final int color_FABF46 = 2131034168;

    public static final int color_cccccc = 2131034169;

    public static final int purple_200 = 2131034723;

    public static final int purple_500 = 2131034724;

    public static final int purple_700 = 2131034725;

    public static final int teal_200 = 2131034739;

    public static final int teal_700 = 2131034740;

    public static final int white = 2131034746;

    public static final int white_15 = 2131034747;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bg_banan = 2131165273;

    public static final int bg_banan_ad = 2131165274;

    public static final int bg_banan_ad_1 = 2131165275;

    public static final int bg_banan_ad_2 = 2131165276;

    public static final int ic_baseline_close_b = 2131165334;

    public static final int select_location = 2131165394;

    public static final int shape_bg = 2131165395;

    public static final int ss_logo_show = 2131165396;

    public static final int btn_default = 2131165397;

    public static final int btn_green = 2131165398;

    public static final int btn_yellow = 2131165399;

    public static final int next_btn_failure = 2131165400;

    public static final int next_btn_success = 2131165401;

    public static final int statistic_state_failure = 2131165402;

    public static final int statistic_state_success = 2131165403;
  }

  public static final class id {
    private id() {}

    public static final int aboutFragment = 2131230734;

    public static final int about_jian = 2131230735;

    public static final int about_name = 2131230736;

    public static final int accelerate_txt = 2131230738;

    public static final int accelerate_value = 2131230739;

    public static final int action_homeFragment_to_failFragment = 2131230787;

    public static final int action_homeFragment_to_mapFragment = 2131230788;

    public static final int action_homeFragment_to_menuFragment = 2131230789;

    public static final int action_homeFragment_to_resultFragment = 2131230790;

    public static final int action_homeFragment_to_serviceFragment = 2131230791;

    public static final int action_menuFragment_to_aboutFragment = 2131230793;

    public static final int ad_btn_install = 2131230802;

    public static final int ad_content = 2131230803;

    public static final int ad_flag = 2131230804;

    public static final int ad_layout = 2131230805;

    public static final int ad_media_view = 2131230806;

    public static final int ad_title = 2131230807;

    public static final int app_icon = 2131230821;

    public static final int app_name = 2131230822;

    public static final int app_tip = 2131230823;

    public static final int back = 2131230832;

    public static final int bg = 2131230838;

    public static final int bg_about = 2131230839;

    public static final int bg_connect_info = 2131230840;

    public static final int bg_connect_status = 2131230841;

    public static final int bg_location = 2131230842;

    public static final int bg_location_title = 2131230843;

    public static final int bg_menu = 2131230844;

    public static final int bg_pp = 2131230845;

    public static final int bg_s_e = 2131230846;

    public static final int bg_support = 2131230847;

    public static final int bg_test_ss = 2131230848;

    public static final int bg_vpn_info = 2131230849;

    public static final int cancel = 2131230866;

    public static final int changer = 2131230876;

    public static final int check = 2131230877;

    public static final int circle = 2131230886;

    public static final int city_name = 2131230888;

    public static final int city_value = 2131230889;

    public static final int close = 2131230894;

    public static final int connect_start = 2131230910;

    public static final int connect_status = 2131230911;

    public static final int connect_status_tip = 2131230912;

    public static final int connect_status_txt = 2131230913;

    public static final int content = 2131230916;

    public static final int country_name = 2131230923;

    public static final int country_value = 2131230924;

    public static final int delay_txt = 2131230935;

    public static final int delay_value = 2131230936;

    public static final int dodo_anim = 2131230953;

    public static final int down_icon = 2131230954;

    public static final int down_name = 2131230955;

    public static final int down_unit = 2131230956;

    public static final int down_value = 2131230957;

    public static final int duration_name = 2131230967;

    public static final int duration_value = 2131230968;

    public static final int ex_layout = 2131230980;

    public static final int failFragment = 2131230985;

    public static final int fail_icon = 2131230986;

    public static final int fast = 2131230987;

    public static final int fast_detail = 2131230988;

    public static final int fast_title = 2131230989;

    public static final int flag = 2131230996;

    public static final int guideline2 = 2131231011;

    public static final int homeFragment = 2131231016;

    public static final int home_nav = 2131231017;

    public static final int icon = 2131231020;

    public static final int img_confirm = 2131231027;

    public static final int isp_name = 2131231037;

    public static final int isp_value = 2131231038;

    public static final int line = 2131231050;

    public static final int line2 = 2131231052;

    public static final int line_le = 2131231054;

    public static final int list_view = 2131231058;

    public static final int loaction_lat = 2131231059;

    public static final int loaction_lng = 2131231060;

    public static final int loading = 2131231061;

    public static final int loading_anim = 2131231062;

    public static final int loading_txt = 2131231063;

    public static final int location_web = 2131231065;

    public static final int mapFragment = 2131231067;

    public static final int maps = 2131231068;

    public static final int menu = 2131231092;

    public static final int menuFragment = 2131231093;

    public static final int navigation_home_fragmeng = 2131231138;

    public static final int network_quality = 2131231139;

    public static final int network_quality_tip = 2131231140;

    public static final int oval = 2131231159;

    public static final int ping_name = 2131231174;

    public static final int ping_value = 2131231175;

    public static final int postal_name = 2131231178;

    public static final int postal_value = 2131231179;

    public static final int pp_jian = 2131231180;

    public static final int pp_line = 2131231181;

    public static final int pp_name = 2131231182;

    public static final int prompt = 2131231186;

    public static final int protocol_name = 2131231187;

    public static final int protocol_value = 2131231188;

    public static final int quit = 2131231189;

    public static final int refresh_data = 2131231193;

    public static final int region_name = 2131231194;

    public static final int region_value = 2131231195;

    public static final int restart = 2131231196;

    public static final int resultFragment = 2131231197;

    public static final int round = 2131231203;

    public static final int s_e_jian = 2131231207;

    public static final int s_e_line = 2131231208;

    public static final int s_e_name = 2131231209;

    public static final int safe = 2131231210;

    public static final int safe_detail = 2131231211;

    public static final int safe_title = 2131231212;

    public static final int serviceFragment = 2131231236;

    public static final int service_content = 2131231237;

    public static final int simple = 2131231244;

    public static final int simple_detail = 2131231245;

    public static final int simple_title = 2131231246;

    public static final int speed = 2131231261;

    public static final int start = 2131231272;

    public static final int support_jian = 2131231284;

    public static final int support_line = 2131231285;

    public static final int support_name = 2131231286;

    public static final int sure = 2131231287;

    public static final int test_ss_name = 2131231306;

    public static final int timezone_name = 2131231324;

    public static final int timezone_value = 2131231325;

    public static final int title = 2131231326;

    public static final int to_pro = 2131231329;

    public static final int traffic_name = 2131231334;

    public static final int traffic_value = 2131231335;

    public static final int up_icon = 2131231349;

    public static final int up_name = 2131231350;

    public static final int up_unit = 2131231351;

    public static final int up_value = 2131231352;

    public static final int usage_name = 2131231353;

    public static final int usage_value = 2131231354;

    public static final int useful = 2131231356;

    public static final int useful_detail = 2131231357;

    public static final int useful_title = 2131231358;

    public static final int vpn_ip = 2131231368;

    public static final int vpn_name = 2131231369;

    public static final int warning = 2131231370;

    public static final int webView = 2131231371;

    public static final int you_jian = 2131231381;

    public static final int zhanBig = 2131231383;

    public static final int zhanBtn = 2131231384;

    public static final int zhanContent = 2131231385;

    public static final int zhanTitle = 2131231386;

    public static final int ad_container = 2131231387;

    public static final int continent_value = 2131231388;

    public static final int loss_value = 2131231389;
  }

  public static final class layout {
    private layout() {}

    public static final int act_explore = 2131427356;

    public static final int act_go = 2131427357;

    public static final int act_notif_serveice = 2131427358;

    public static final int act_usher = 2131427359;

    public static final int act_web = 2131427360;

    public static final int ad_layout = 2131427361;

    public static final int ad_layout_big = 2131427362;

    public static final int adapter_location = 2131427363;

    public static final int bg_layout = 2131427365;

    public static final int dialog_check_cn = 2131427389;

    public static final int dialog_check_connect = 2131427390;

    public static final int dialog_speed_test = 2131427391;

    public static final int f_about = 2131427392;

    public static final int f_fail = 2131427393;

    public static final int f_home = 2131427394;

    public static final int f_map = 2131427395;

    public static final int f_menu = 2131427396;

    public static final int f_result = 2131427397;

    public static final int f_service = 2131427398;

    public static final int vpn_dialog_confirm = 2131427485;

    public static final int zhan_loading_view = 2131427486;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 2131492864;

    public static final int icon_app_go_icon = 2131492865;

    public static final int icon_app_name = 2131492866;

    public static final int icon_app_tip = 2131492867;

    public static final int icon_arr = 2131492868;

    public static final int icon_back = 2131492869;

    public static final int icon_bg = 2131492870;

    public static final int icon_bg_check = 2131492871;

    public static final int icon_bg_check_connect = 2131492872;

    public static final int icon_bg_connect_info = 2131492873;

    public static final int icon_bg_connect_status = 2131492874;

    public static final int icon_bg_itme = 2131492875;

    public static final int icon_bg_location = 2131492876;

    public static final int icon_bg_map = 2131492877;

    public static final int icon_bg_menu = 2131492878;

    public static final int icon_bg_result = 2131492879;

    public static final int icon_bg_vpn_info = 2131492880;

    public static final int icon_big_chang = 2131492881;

    public static final int icon_btn_cancel = 2131492882;

    public static final int icon_btn_change = 2131492883;

    public static final int icon_btn_connecting_d = 2131492884;

    public static final int icon_btn_quit = 2131492885;

    public static final int icon_btn_start = 2131492886;

    public static final int icon_btn_stop = 2131492887;

    public static final int icon_btn_sure = 2131492888;

    public static final int icon_btn_to = 2131492889;

    public static final int icon_btn_try = 2131492890;

    public static final int icon_close = 2131492891;

    public static final int icon_confirm = 2131492892;

    public static final int icon_confirm_policy = 2131492893;

    public static final int icon_disconnected = 2131492894;

    public static final int icon_down = 2131492895;

    public static final int icon_fail = 2131492896;

    public static final int icon_fast = 2131492897;

    public static final int icon_h_line = 2131492898;

    public static final int icon_hand_dodo = 2131492899;

    public static final int icon_loding = 2131492900;

    public static final int icon_maps = 2131492901;

    public static final int icon_menu = 2131492902;

    public static final int icon_refresh = 2131492903;

    public static final int icon_safe = 2131492904;

    public static final int icon_select_item_off = 2131492905;

    public static final int icon_select_item_on = 2131492906;

    public static final int icon_simple = 2131492907;

    public static final int icon_speed = 2131492908;

    public static final int icon_speed_testing = 2131492909;

    public static final int icon_success = 2131492910;

    public static final int icon_text_loading = 2131492911;

    public static final int icon_title_about = 2131492912;

    public static final int icon_title_disconnected = 2131492913;

    public static final int icon_title_fail = 2131492914;

    public static final int icon_title_location = 2131492915;

    public static final int icon_title_map = 2131492916;

    public static final int icon_title_menu = 2131492917;

    public static final int icon_title_remind = 2131492918;

    public static final int icon_title_sorry = 2131492919;

    public static final int icon_title_success = 2131492920;

    public static final int icon_up = 2131492921;

    public static final int icon_useful = 2131492922;

    public static final int notif_app_icon = 2131492923;
  }

  public static final class navigation {
    private navigation() {}

    public static final int navigation_home_fragmeng = 2131558400;
  }

  public static final class plurals {
    private plurals() {}

    public static final int days_left = 2131623936;

    public static final int hours_left = 2131623937;

    public static final int minutes_left = 2131623938;

    public static final int months_left = 2131623939;
  }

  public static final class raw {
    private raw() {}

    public static final int loding = 2131689473;
  }

  public static final class string {
    private string() {}

    public static final int abi_mismatch = 2131755035;

    public static final int ads_id_release = 2131755036;

    public static final int ads_id_test = 2131755037;

    public static final int all_app_prompt = 2131755038;

    public static final int allowed_vpn_apps_info = 2131755039;

    public static final int app_about_text = 2131755041;

    public static final int app_name = 2131755042;

    public static final int app_no_longer_exists = 2131755043;

    public static final int bf_cbc_requires_legacy = 2131755045;

    public static final int bits_per_second = 2131755046;

    public static final int building_configration = 2131755049;

    public static final int built_by = 2131755050;

    public static final int cancel = 2131755051;

    public static final int cannotparsecert = 2131755052;

    public static final int channel_description_background = 2131755053;

    public static final int channel_description_status = 2131755054;

    public static final int channel_description_userreq = 2131755055;

    public static final int channel_name_background = 2131755056;

    public static final int channel_name_status = 2131755057;

    public static final int channel_name_userreq = 2131755058;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 2131755064;

    public static final int connect_disconnected = 2131755106;

    public static final int connect_fail_pre = 2131755107;

    public static final int connect_fail_pre_tip = 2131755108;

    public static final int connect_status_connecting = 2131755109;

    public static final int connect_status_disconnected = 2131755110;

    public static final int connect_success = 2131755111;

    public static final int connect_timeout_fail = 2131755112;

    public static final int connect_timeout_fail_tip = 2131755113;

    public static final int custom_route_format_error = 2131755115;

    public static final int debug_build = 2131755116;

    public static final int default_web_client_id = 2131755117;

    public static final int deprecated_tls_remote = 2131755118;

    public static final int disallowed_vpn_apps_info = 2131755119;

    public static final int dns_add_error = 2131755120;

    public static final int dns_server_info = 2131755121;

    public static final int error = 2131755122;

    public static final int error_extapp_sign = 2131755123;

    public static final int error_orbot_and_proxy_options = 2131755125;

    public static final int error_rsa_sign = 2131755126;

    public static final int facebook_application_id = 2131755130;

    public static final int facebook_client_token = 2131755131;

    public static final int gbits_per_second = 2131755135;

    public static final int gcm_defaultSenderId = 2131755136;

    public static final int getproxy_error = 2131755137;

    public static final int google_api_key = 2131755138;

    public static final int google_app_id = 2131755139;

    public static final int google_crash_reporting_api_key = 2131755140;

    public static final int google_storage_bucket = 2131755141;

    public static final int ignore_multicast_route = 2131755144;

    public static final int ip_add_error = 2131755145;

    public static final int ip_looks_like_subnet = 2131755146;

    public static final int ip_not_cidr = 2131755147;

    public static final int ipv4_format_error = 2131755148;

    public static final int jelly_keystore_alphanumeric_bug = 2131755150;

    public static final int kbits_per_second = 2131755151;

    public static final int keyChainAccessError = 2131755152;

    public static final int keychain_access = 2131755153;

    public static final int keychain_nocacert = 2131755154;

    public static final int last_openvpn_tun_config = 2131755155;

    public static final int local_ip_info = 2131755156;

    public static final int mbits_per_second = 2131755202;

    public static final int minidump_generated = 2131755204;

    public static final int missing_certificates = 2131755205;

    public static final int missing_tlsauth = 2131755206;

    public static final int mobile_info = 2131755207;

    public static final int netstatus = 2131755249;

    public static final int no_allowed_app = 2131755250;

    public static final int no_ca_cert_selected = 2131755251;

    public static final int no_error_found = 2131755252;

    public static final int no_keystore_cert_selected = 2131755253;

    public static final int no_orbotfound = 2131755254;

    public static final int notifcation_title = 2131755255;

    public static final int notifcation_title_notconnect = 2131755256;

    public static final int official_build = 2131755257;

    public static final int opentun_no_ipaddr = 2131755265;

    public static final int openvpn3_nostatickeys = 2131755266;

    public static final int openvpn3_pkcs12 = 2131755267;

    public static final int openvpn3_socksproxy = 2131755268;

    public static final int password = 2131755269;

    public static final int permission_icon_app = 2131755275;

    public static final int permission_revoked = 2131755276;

    public static final int pkcs12_file_encryption_key = 2131755277;

    public static final int pp_contect_text = 2131755278;

    public static final int private_key_password = 2131755279;

    public static final int project_id = 2131755280;

    public static final int prompt = 2131755281;

    public static final int proxy_info = 2131755282;

    public static final int remote_no_server_selected = 2131755283;

    public static final int remote_trust = 2131755284;

    public static final int remote_warning = 2131755285;

    public static final int reread_log = 2131755286;

    public static final int route_not_cidr = 2131755287;

    public static final int route_not_netip = 2131755288;

    public static final int route_rejected = 2131755289;

    public static final int routes_debug = 2131755290;

    public static final int routes_info_excl = 2131755291;

    public static final int routes_info_incl = 2131755292;

    public static final int screen_nopersistenttun = 2131755300;

    public static final int screenoff_pause = 2131755301;

    public static final int service_restarted = 2131755303;

    public static final int session_ipv4string = 2131755304;

    public static final int session_ipv6string = 2131755305;

    public static final int state_add_routes = 2131755306;

    public static final int state_assign_ip = 2131755307;

    public static final int state_auth = 2131755308;

    public static final int state_auth_failed = 2131755309;

    public static final int state_auth_pending = 2131755310;

    public static final int state_connected = 2131755311;

    public static final int state_connecting = 2131755312;

    public static final int state_disconnected = 2131755313;

    public static final int state_exiting = 2131755314;

    public static final int state_get_config = 2131755315;

    public static final int state_nonetwork = 2131755316;

    public static final int state_noprocess = 2131755317;

    public static final int state_reconnecting = 2131755318;

    public static final int state_resolve = 2131755319;

    public static final int state_screenoff = 2131755320;

    public static final int state_tcp_connect = 2131755321;

    public static final int state_userpause = 2131755322;

    public static final int state_wait = 2131755323;

    public static final int state_waitconnectretry = 2131755324;

    public static final int state_waitorbot = 2131755325;

    public static final int statusline_bytecount = 2131755327;

    public static final int tun_open_error = 2131755328;

    public static final int unhandled_exception = 2131755329;

    public static final int unhandled_exception_context = 2131755330;

    public static final int unknown_state = 2131755331;

    public static final int use_default_title = 2131755332;

    public static final int using_proxy = 2131755333;

    public static final int volume_byte = 2131755334;

    public static final int volume_gbyte = 2131755335;

    public static final int volume_kbyte = 2131755336;

    public static final int volume_mbyte = 2131755337;

    public static final int warn_no_dns = 2131755338;

    public static final int about = 2131755339;

    public static final int ad_loading = 2131755340;

    public static final int allow_vpn = 2131755341;

    public static final int back = 2131755342;

    public static final int change_server = 2131755343;

    public static final int city = 2131755344;

    public static final int close = 2131755345;

    public static final int connect = 2131755346;

    public static final int continent = 2131755347;

    public static final int country = 2131755348;

    public static final int delay = 2131755349;

    public static final int download = 2131755350;

    public static final int duration = 2131755351;

    public static final int ip_map = 2131755352;

    public static final int loss = 2131755353;

    public static final int menu = 2131755354;

    public static final int ok = 2131755355;

    public static final int postal_code = 2131755356;

    public static final int privacy_policy = 2131755357;

    public static final int refresh = 2131755358;

    public static final int region = 2131755359;

    public static final int retry = 2131755360;

    public static final int selected = 2131755361;

    public static final int servers = 2131755362;

    public static final int share = 2131755363;

    public static final int speed_test = 2131755364;

    public static final int square_connection_failed = 2131755365;

    public static final int square_connection_succeeded = 2131755366;

    public static final int start = 2131755367;

    public static final int testing_servers = 2131755368;

    public static final int time_zone = 2131755369;

    public static final int top_up_code_single = 2131755370;

    public static final int top_up_code_too = 2131755371;

    public static final int top_up_connect_two = 2131755372;

    public static final int top_up_f_content_empty = 2131755373;

    public static final int upload = 2131755374;

    public static final int website = 2131755375;
  }

  public static final class style {
    private style() {}

    public static final int Theme_ExploreVpn = 2131821063;

    public static final int Theme_GoStyle = 2131821064;

    public static final int Theme_MainStyle = 2131821066;

    public static final int launcherTheme = 2131821593;

    public static final int myDialog = 2131821594;

    public static final int BlackLoadingDrawableStyle = 2131821595;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] RoundView = { 2130903148, 2130903149, 2130903361, 2130903698, 2130903699, 2130903907, 2130903908, 2130904170 };

    public static final int RoundView_border_color = 0;

    public static final int RoundView_border_width = 1;

    public static final int RoundView_corner_radius = 2;

    public static final int RoundView_leftBottom_corner_radius = 3;

    public static final int RoundView_leftTop_corner_radius = 4;

    public static final int RoundView_rightBottom_corner_radius = 5;

    public static final int RoundView_rightTop_corner_radius = 6;

    public static final int RoundView_types = 7;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 2131951616;

    public static final int data_extraction_rules = 2131951617;
  }
}
