package com.jalvizo.percoadminbarrier;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int spinner_1 = 2130903050;

        public static final int spinner_2 = 2130903051;

        public static final int spinner_5 = 2130903052;

        public static final int spinner_7 = 2130903053;

        public static final int spinner_8 = 2130903054;

        public static final int spinner_choices = 2130903055;

        public static final int spinner_choices4 = 2130903056;

        public static final int spinner_choices5 = 2130903057;
    }

    public static final class color {
        private color() {}

        public static final int actionbarbackground = 2131099675;
        /**
         * bacground
         */
        public static final int c_background = 2131099706;
        /**
         * Headders
         */
        public static final int c_header = 2131099707;
        /**
         * interface
         */
        public static final int c_interface = 2131099708;
        public static final int c_text = 2131099709;
        /**
         * Theme Color #1 Accent (default accent)
         */
        public static final int colorAccent = 2131099717;
        /**
         * Theme Color #1 Primary (default main theme color)
         */
        public static final int colorPrimary = 2131099718;
        public static final int colorPrimaryDark = 2131099719;
        public static final int colorPrimaryRed = 2131099720;
        public static final int custom_button_background = 2131099732;
        public static final int custom_button_background_pressed = 2131099733;
        /**
         * цвет разделителя грида с изображением
         */
        public static final int custom_divider_color = 2131099734;
        public static final int custom_key_background = 2131099735;
        public static final int custom_key_background_pressed = 2131099736;
        /**
         * Цвет индикатора "текущий"
         */
        public static final int custom_keyboard_indicator_color = 2131099737;
        public static final int custom_text_color_disabled = 2131099738;
        /**
         * text color of the keyboard buttons
         */
        public static final int custom_text_color_normal = 2131099739;
        /**
         * TableRow accent color
         */
        public static final int custom_tp_accent = 2131099740;
        /**
         * TableRow divider color
         */
        public static final int custom_tp_divider = 2131099741;
        /**
         * TableRow main color1
         */
        public static final int custom_tp_main1 = 2131099742;
        /**
         * TableRow main color2
         */
        public static final int custom_tp_main2 = 2131099743;
        /**
         * TableRow color of text
         */
        public static final int custom_tp_text = 2131099744;
        public static final int holo_blue_bright = 2131099819;
        public static final int holo_blue_dark = 2131099820;
        public static final int holo_blue_light = 2131099821;
        public static final int holo_gray_bright = 2131099822;
        public static final int holo_gray_light = 2131099823;
        public static final int holo_gray_light2 = 2131099824;
        public static final int holo_green_dark = 2131099825;
        public static final int holo_green_light = 2131099826;
        public static final int holo_orange_dark = 2131099827;
        public static final int holo_orange_light = 2131099828;
        public static final int holo_purple = 2131099829;
        public static final int holo_red_dark = 2131099830;
        public static final int holo_red_light = 2131099831;
        public static final int ic_launcher_background = 2131099832;
        public static final int tabbackground = 2131100384;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165266;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bg = 2131230841;
        public static final int ic_action_refresh = 2131230887;
        /**
         * App icon
         */
        public static final int ic_app_icon = 2131230888;
        public static final int ic_arrow = 2131230889;
        public static final int ic_bluetooth_searching_white_24dp = 2131230897;
        public static final int ic_blutooth = 2131230898;
        public static final int ic_calendar = 2131230899;
        /**
         * main menu icons
         */
        public static final int ic_contacts = 2131230909;
        public static final int ic_contacts_night = 2131230910;
        public static final int ic_edit = 2131230911;
        public static final int ic_filter = 2131230912;
        /**
         * headers of the pages
         */
        public static final int ic_header_en = 2131230913;
        public static final int ic_header_ru = 2131230914;
        public static final int ic_icon_info = 2131230915;
        public static final int ic_launcher_foreground = 2131230917;
        public static final int ic_list = 2131230918;
        public static final int ic_lock_open_white_24dp = 2131230919;
        /**
         * color logo for drawing area
         */
        public static final int ic_logo_int = 2131230920;
        /**
         * logo white  for title bar area
         */
        public static final int ic_logo_white = 2131230921;
        public static final int ic_logs = 2131230922;
        public static final int ic_logs_night = 2131230923;
        public static final int ic_remove = 2131230935;
        public static final int ic_s_config = 2131230936;
        public static final int ic_s_config_night = 2131230937;
        public static final int ic_s_gsm = 2131230938;
        public static final int ic_s_gsm_night = 2131230939;
        public static final int ic_s_name = 2131230940;
        public static final int ic_s_name_night = 2131230941;
        public static final int ic_s_pass = 2131230942;
        public static final int ic_s_pass_night = 2131230943;
        public static final int ic_s_sim = 2131230944;
        public static final int ic_s_sim_night = 2131230945;
        public static final int ic_s_time = 2131230946;
        public static final int ic_s_time_night = 2131230947;
        public static final int ic_save = 2131230948;
        public static final int ic_settings = 2131230951;
        public static final int ic_settings_night = 2131230952;
        public static final int ic_sim = 2131230953;
        public static final int ic_sim_night = 2131230954;
        public static final int ic_time_black = 2131230955;
        /**
         * time color icons
         */
        public static final int ic_time_white = 2131230956;
        public static final int ic_vpn_key_white_24dp = 2131230957;
        public static final int logo = 2131230966;
        /**
         * rigth arrow
         */
        public static final int settings_right = 2131231040;
    }

    public static final class id {
        private id() {}

        public static final int about_message = 2131296270;
        public static final int action_about = 2131296309;
        public static final int action_add = 2131296310;
        public static final int action_load = 2131296322;
        public static final int action_loading = 2131296323;
        public static final int action_quit = 2131296329;
        public static final int action_save = 2131296330;
        public static final int action_scan = 2131296331;
        public static final int action_search = 2131296332;
        public static final int action_startscanning = 2131296333;
        public static final int background = 2131296359;
        public static final int bleVersion = 2131296365;
        public static final int buttonEnd = 2131296372;
        public static final int buttonStart = 2131296374;
        public static final int changeAdmin = 2131296389;
        public static final int changeName = 2131296390;
        public static final int changeUSD = 2131296391;
        public static final int changeUser = 2131296392;
        public static final int date01 = 2131296422;
        public static final int date_begin = 2131296423;
        public static final int date_end = 2131296424;
        public static final int delete_all = 2131296443;
        public static final int deviceName = 2131296451;
        public static final int divider2 = 2131296461;
        public static final int editName = 2131296478;
        public static final int editUSD = 2131296479;
        public static final int filter = 2131296504;
        public static final int fragment = 2131296516;
        public static final int gsm_mode = 2131296529;
        public static final int imageView = 2131296553;
        public static final int imageView2 = 2131296554;
        public static final int infoTextViewID = 2131296559;
        public static final int is_admin = 2131296566;
        public static final int layer = 2131296578;
        public static final int layout = 2131296579;
        public static final int life_time_edit = 2131296583;
        public static final int listView = 2131296589;
        public static final int listView_deviceselection = 2131296590;
        public static final int mainGrid = 2131296594;
        public static final int nameTextViewID = 2131296664;
        /**
         * Телефон
         */
        public static final int numberPhone = 2131296684;
        public static final int passAdmin = 2131296703;
        public static final int passUser = 2131296704;
        public static final int password = 2131296705;
        public static final int radioButton = 2131296719;
        public static final int radioButton2 = 2131296720;
        public static final int radioButton3 = 2131296721;
        public static final int restoreToDefault = 2131296727;
        public static final int spinner = 2131296795;
        public static final int spinner22 = 2131296796;
        public static final int spinner33 = 2131296797;
        public static final int spinner44 = 2131296798;
        public static final int spinner55 = 2131296799;
        public static final int spinner66_H = 2131296800;
        public static final int spinner66_L = 2131296801;
        public static final int spinner77_H = 2131296802;
        public static final int spinner77_L = 2131296803;
        public static final int spinner88 = 2131296804;
        public static final int spinner99 = 2131296805;
        public static final int switch01 = 2131296829;
        public static final int switch02 = 2131296830;
        public static final int textDate = 2131296847;
        public static final int textGrid = 2131296849;
        public static final int textTime = 2131296853;
        public static final int textViewScanStatus = 2131296855;
        public static final int time01 = 2131296867;
        public static final int time02End = 2131296868;
        public static final int time02Start = 2131296869;
        public static final int time_edit = 2131296872;
        /**
         * Our Actionbar
         */
        public static final int toolbar = 2131296885;
        public static final int unlock_fragment = 2131296900;
        /**
         * Версия bootloader
         */
        public static final int ver_bootloader = 2131296904;
        /**
         * Версия MCU1
         */
        public static final int ver_mcu1 = 2131296905;
        /**
         * Версия MCU2
         */
        public static final int ver_mcu2 = 2131296906;
        public static final int warning = 2131296916;
        public static final int work_time_edit = 2131296924;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_contact_config = 2131492892;
        public static final int activity_contact_edit = 2131492893;
        public static final int activity_contacts_main = 2131492894;
        public static final int activity_device_config = 2131492895;
        public static final int activity_device_selection = 2131492896;
        public static final int activity_log_main = 2131492897;
        public static final int activity_main = 2131492898;
        public static final int activity_settings_access = 2131492899;
        public static final int activity_settings_barrier = 2131492900;
        public static final int activity_settings_gsm = 2131492901;
        public static final int activity_settings_main = 2131492902;
        public static final int activity_settings_sim = 2131492903;
        public static final int activity_settings_time = 2131492904;
        public static final int device_list = 2131492928;
        public static final int dialog_about = 2131492929;
        public static final int filter = 2131492934;
        public static final int fragment_unlock = 2131492935;
        public static final int log_list = 2131492945;
        public static final int my_spinner_textview = 2131492997;
        public static final int request_pass = 2131493020;
        public static final int settings_list_view = 2131493024;
        public static final int spinner_list_item = 2131493025;
        public static final int textview_deviceselection = 2131493027;
        public static final int user_list = 2131493037;
    }

    public static final class menu {
        private menu() {}

        public static final int menu_device_config = 2131623936;
        public static final int menu_device_contact = 2131623937;
        public static final int menu_device_log = 2131623938;
        public static final int menu_deviceselection = 2131623939;
        public static final int menu_main = 2131623940;
        public static final int menu_settings_save = 2131623941;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_round = 2131689473;
    }

    public static final class string {
        private string() {}

        public static final int about = 2131820571;
        public static final int about_message = 2131820572;
        public static final int about_version = 2131820573;
        public static final int action_about = 2131820575;
        public static final int action_add_contact = 2131820576;
        public static final int action_clear_log = 2131820577;
        public static final int action_load = 2131820578;
        public static final int action_load_contact = 2131820579;
        public static final int action_load_log = 2131820580;
        public static final int action_quit = 2131820581;
        public static final int action_save = 2131820582;
        public static final int action_save_log = 2131820583;
        public static final int action_scan = 2131820584;
        public static final int action_search = 2131820585;
        public static final int action_select = 2131820586;
        public static final int action_startscanning = 2131820587;
        public static final int admin = 2131820588;
        public static final int admin_password = 2131820589;
        public static final int admin_password_is_successfully_cnaged = 2131820590;
        public static final int app_name = 2131820593;
        public static final int approve_actions = 2131820595;
        public static final int ble_gsm_version = 2131820596;
        public static final int button = 2131820603;
        public static final int calendar_date_picker_result_values = 2131820604;
        public static final int cancel = 2131820605;
        public static final int change = 2131820606;
        public static final int change_password = 2131820607;
        public static final int changing_admin_password = 2131820608;
        public static final int changing_user_password = 2131820609;
        public static final int close = 2131820616;
        public static final int connecting_to_device = 2131820635;
        public static final int contacts = 2131820636;
        public static final int delete = 2131820640;
        public static final int delete_all = 2131820641;
        public static final int deleting = 2131820643;
        public static final int device_name = 2131820644;
        public static final int edit = 2131820646;
        public static final int error_pass_type = 2131820650;
        public static final int errors = 2131820651;
        public static final int field_should_be_ = 2131820657;
        public static final int field_should_be_no_empty = 2131820658;
        public static final int file_loading_error = 2131820659;
        public static final int grid_layout = 2131820660;
        public static final int incorrect_phone_number = 2131820670;
        public static final int incorrect_usd_request = 2131820671;
        public static final int label_always = 2131820674;
        public static final int label_balance = 2131820675;
        public static final int label_filter = 2131820676;
        public static final int label_loading = 2131820677;
        public static final int label_save = 2131820678;
        public static final int loading_is_in_progress = 2131820679;
        public static final int logs = 2131820680;
        /**
         * Версия MCU2
         */
        public static final int mcu2_version = 2131820716;
        /**
         * Версия MCU 1
         */
        public static final int mcu_version = 2131820717;
        public static final int name = 2131820788;
        public static final int name_should_be_less_16_symbols = 2131820789;
        public static final int name_should_be_no_empty = 2131820790;
        public static final int no = 2131820791;
        public static final int no_value = 2131820793;
        public static final int notscanning = 2131820794;
        public static final int number_phone = 2131820796;
        public static final int password_is_changed = 2131820804;
        public static final int password_should_be_ = 2131820805;
        public static final int password_should_be_less_16_symbols = 2131820806;
        public static final int password_should_be_no_empty = 2131820807;
        public static final int permission_dialog_label = 2131820813;
        public static final int permission_request_ble_connect = 2131820814;
        public static final int permission_request_ble_scan = 2131820815;
        public static final int permission_request_coarse_location = 2131820816;
        public static final int permission_request_fine_location = 2131820817;
        public static final int please_click_back_again_to_exit = 2131820820;
        public static final int please_wait = 2131820821;
        public static final int question_about_delete_all_contacts = 2131820822;
        public static final int restore_to_default = 2131820829;
        public static final int save = 2131820831;
        public static final int saved = 2131820833;
        public static final int saving = 2131820834;
        public static final int scanning = 2131820835;
        public static final int settings = 2131820848;
        public static final int time_life = 2131820857;
        public static final int time_life2 = 2131820858;
        public static final int time_picker_result_value = 2131820862;
        public static final int time_picker_set = 2131820863;
        public static final int title_barrier = 2131820868;
        public static final int title_begin = 2131820869;
        public static final int title_contacts = 2131820870;
        public static final int title_contacts_add = 2131820871;
        public static final int title_contacts_edit = 2131820872;
        public static final int title_date = 2131820873;
        public static final int title_end = 2131820874;
        public static final int title_log = 2131820875;
        public static final int title_new_password_admin = 2131820876;
        public static final int title_password = 2131820877;
        public static final int title_password_admin = 2131820878;
        public static final int title_select_file = 2131820879;
        public static final int title_settings = 2131820880;
        public static final int title_settings_access = 2131820881;
        public static final int title_settings_config = 2131820882;
        public static final int title_settings_gsm = 2131820883;
        public static final int title_sim_card = 2131820884;
        public static final int title_time = 2131820885;
        public static final int title_time_and_date = 2131820886;
        public static final int todo = 2131820887;
        public static final int type_new_password = 2131820888;
        public static final int ussd_number = 2131820889;
        public static final int warning = 2131820890;
        public static final int yes = 2131820894;
    }

    public static final class style {
        private style() {}

        public static final int AppActionBarStyle = 2131886089;
        public static final int AppTabStyle = 2131886090;
        public static final int AppTheme = 2131886091;
        public static final int CardIcon = 2131886370;
        public static final int CardIconContact = 2131886371;
        public static final int CardIconLog = 2131886372;
        public static final int CardIconSIM = 2131886373;
        public static final int CardIconSettings = 2131886374;
        public static final int Custom = 2131886378;
        public static final int CustomDialogTheme = 2131886379;
        public static final int LabelSearch = 2131886380;
        public static final int MyCustomBetterPickersDialogs = 2131886401;
        public static final int ToolbarColoredBackArrow = 2131886830;
        public static final int deviceBackground = 2131887209;
        public static final int deviceBackgroundContent = 2131887210;
        public static final int spinner_style = 2131887223;
        public static final int textCardBox = 2131887226;
    }
}
