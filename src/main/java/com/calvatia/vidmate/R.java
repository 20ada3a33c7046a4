package com.calvatia.vidmate;

public final class R {
    private R() {
    }

    public static final class color {
        public static int background = 2131099677;
        public static int black = 2131099682;
        public static int primary = 2131100420;
        public static int primary_dark = 2131100421;
        public static int surface = 2131100436;
        public static int text_primary = 2131100443;
        public static int text_secondary = 2131100444;

        private color() {
        }
    }

    public static final class dimen {
        public static int player_full_height = 2131166014;
        public static int player_mini_height = 2131166015;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int action_chip_bg = 2131230839;
        public static int black_round_overlay = 2131230842;
        public static int bottom_nav_bg = 2131230843;
        public static int bottom_nav_selected_bg = 2131230844;
        public static int button_bg = 2131230853;
        public static int card_bg = 2131230854;
        public static int channel_avatar_bg = 2131230855;
        public static int comment_card_bg = 2131230856;
        public static int download_audio_badge_bg = 2131230881;
        public static int download_dialog_card_bg = 2131230882;
        public static int download_highlight_bg = 2131230883;
        public static int download_option_bg = 2131230884;
        public static int download_option_selected_bg = 2131230885;
        public static int download_primary_button_bg = 2131230886;
        public static int download_tab_bg = 2131230887;
        public static int download_tab_container_bg = 2131230888;
        public static int download_tab_icon_bg = 2131230889;
        public static int download_tab_icon_selected_bg = 2131230890;
        public static int download_tab_indicator_bg = 2131230891;
        public static int download_tab_selected_bg = 2131230892;
        public static int download_video_badge_bg = 2131230893;
        public static int duration_badge_bg = 2131230894;
        public static int folder_panel_bg = 2131230976;
        public static int ic_audio_file_48 = 2131230980;
        public static int ic_browser_24 = 2131230981;
        public static int ic_download_24 = 2131230990;
        public static int ic_home_24 = 2131230991;
        public static int ic_like_24 = 2131230993;
        public static int ic_share_24 = 2131231002;
        public static int ic_shorts_24 = 2131231003;
        public static int ic_subscriptions_24 = 2131231004;
        public static int ic_unsubscribe_24 = 2131231005;
        public static int light_pill_bg = 2131231008;
        public static int loading_line_bg = 2131231009;
        public static int loading_thumb_bg = 2131231010;
        public static int logo = 2131231011;
        public static int mini_player_bg = 2131231109;
        public static int player_seekbar_progress = 2131231161;
        public static int player_seekbar_thumb = 2131231162;
        public static int primary_pill_bg = 2131231163;
        public static int search_bg = 2131231164;
        public static int subscribe_bg = 2131231165;
        public static int suggestion_panel_bg = 2131231166;
        public static int toolbar_icon_bg = 2131231168;
        public static int top_icon_bg = 2131231171;
        public static int video_placeholder = 2131231172;
        public static int video_placeholder_solid = 2131231173;
        public static int youtube_dark_card_bg = 2131231174;
        public static int youtube_icon_bg = 2131231175;

        private drawable() {
        }
    }

    public static final class id {
        public static int actionCancel = 2131361842;
        public static int actionMenu = 2131361845;
        public static int actionPauseResume = 2131361846;
        public static int backButton = 2131361887;
        public static int bannerContainer = 2131361888;
        public static int bottomNav = 2131361897;
        public static int browserBlogList = 2131361902;
        public static int browserHome = 2131361903;
        public static int browserSwipeRefresh = 2131361904;
        public static int channelAvatarHolder = 2131361919;
        public static int channelAvatarImage = 2131361920;
        public static int channelAvatarText = 2131361921;
        public static int channelName = 2131361922;
        public static int channelRow = 2131361923;
        public static int channelSubText = 2131361924;
        public static int channelSubtitle = 2131361925;
        public static int channelTitle = 2131361926;
        public static int channelVideoList = 2131361927;
        public static int clearHistoryButton = 2131361932;
        public static int clearSearchButton = 2131361933;
        public static int clearUrlButton = 2131361934;
        public static int contentFrame = 2131361946;
        public static int contentRoot = 2131361948;
        public static int customControls = 2131361957;
        public static int description = 2131361968;
        public static int descriptionCard = 2131361969;
        public static int descriptionHeader = 2131361970;
        public static int dialogClose = 2131361976;
        public static int dialogDuration = 2131361977;
        public static int dialogPath = 2131361978;
        public static int dialogSmallThumb = 2131361979;
        public static int dialogThumb = 2131361980;
        public static int dialogTitle = 2131361981;
        public static int downloadActionButton = 2131361990;
        public static int downloadBottomNav = 2131361991;
        public static int downloadButton = 2131361992;
        public static int downloadFab = 2131361993;
        public static int downloadFabContainer = 2131361994;
        public static int downloadFabProgress = 2131361995;
        public static int downloadFile = 2131361996;
        public static int downloadList = 2131361997;
        public static int downloadPager = 2131361998;
        public static int downloadProgress = 2131361999;
        public static int downloadRoot = 2131362000;
        public static int downloadStatus = 2131362001;
        public static int downloadTabs = 2131362002;
        public static int downloadThumbnail = 2131362003;
        public static int downloadTitle = 2131362004;
        public static int emptyText = 2131362023;
        public static int folderAccessButton = 2131362101;
        public static int folderPanel = 2131362102;
        public static int folderPath = 2131362103;
        public static int folderPathText = 2131362104;
        public static int fullPlayerHolder = 2131362108;
        public static int fullscreenButton = 2131362109;
        public static int goButton = 2131362114;
        public static int hiddenSitesButton = 2131362122;
        public static int homeSearchBox = 2131362127;
        public static int likeButton = 2131362178;
        public static int loadMoreText = 2131362184;
        public static int loadingSkeleton = 2131362185;
        public static int loadingText = 2131362186;
        public static int mainScroll = 2131362188;
        public static int miniCloseButton = 2131362219;
        public static int miniExpandButton = 2131362220;
        public static int miniModeButton = 2131362221;
        public static int miniPlayButton = 2131362222;
        public static int miniPlayerCard = 2131362223;
        public static int miniPlayerHolder = 2131362224;
        public static int miniTitle = 2131362225;
        public static int modeTitle = 2131362226;
        public static int navDownloads = 2131362258;
        public static int navHome = 2131362259;
        public static int navShorts = 2131362260;
        public static int navSubscriptions = 2131362261;
        public static int newTabButton = 2131362272;
        public static int offlineBannerContainer = 2131362282;
        public static int optionContainer = 2131362300;
        public static int optionIcon = 2131362301;
        public static int optionRadio = 2131362302;
        public static int optionRoot = 2131362303;
        public static int optionSize = 2131362304;
        public static int optionSub = 2131362305;
        public static int optionType = 2131362306;
        public static int pageProgress = 2131362311;
        public static int playPauseButton = 2131362323;
        public static int playerSeekBar = 2131362324;
        public static int playerTimeText = 2131362325;
        public static int playerView = 2131362326;
        public static int quickSitesRow = 2131362333;
        public static int recommendedTitle = 2131362336;
        public static int relatedList = 2131362338;
        public static int runningActions = 2131362347;
        public static int searchBox = 2131362358;
        public static int searchButton = 2131362359;
        public static int searchContainer = 2131362360;
        public static int settingsButton = 2131362374;
        public static int shareButton = 2131362375;
        public static int shortActions = 2131362378;
        public static int shortChannel = 2131362379;
        public static int shortDownloadButton = 2131362380;
        public static int shortInfoPanel = 2131362381;
        public static int shortLikeButton = 2131362382;
        public static int shortPlayPause = 2131362383;
        public static int shortPlayerView = 2131362384;
        public static int shortShareButton = 2131362385;
        public static int shortThumbnail = 2131362386;
        public static int shortTitle = 2131362387;
        public static int shortsBackButton = 2131362389;
        public static int shortsBottomNav = 2131362390;
        public static int shortsContentFrame = 2131362391;
        public static int shortsLoadingSkeleton = 2131362392;
        public static int shortsLoadingText = 2131362393;
        public static int shortsPager = 2131362394;
        public static int splashLogo = 2131362410;
        public static int startIoBannerFallback = 2131362423;
        public static int startIoCta = 2131362424;
        public static int startIoDescription = 2131362425;
        public static int startIoImage = 2131362426;
        public static int startIoNativeContent = 2131362427;
        public static int startIoNativeRoot = 2131362428;
        public static int startIoRating = 2131362429;
        public static int startIoSponsored = 2131362430;
        public static int startIoTitle = 2131362431;
        public static int subscribeButton = 2131362441;
        public static int subscribedChannelList = 2131362442;
        public static int subscriptionTopButton = 2131362443;
        public static int suggestionText = 2131362444;
        public static int suggestionTitle = 2131362445;
        public static int suggestionsList = 2131362446;
        public static int suggestionsPanel = 2131362447;
        public static int swipeRefresh = 2131362450;
        public static int tabsButton = 2131362452;
        public static int topTitle = 2131362490;
        public static int unsubscribeButton = 2131362506;
        public static int urlBox = 2131362508;
        public static int videoChannel = 2131362512;
        public static int videoDuration = 2131362513;
        public static int videoInfoPanel = 2131362514;
        public static int videoList = 2131362515;
        public static int videoMeta = 2131362516;
        public static int videoThumbnail = 2131362517;
        public static int videoTitle = 2131362518;
        public static int webView = 2131362528;
        public static int youtubeIcon = 2131362540;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_browser = 2131558428;
        public static int activity_channel = 2131558429;
        public static int activity_download = 2131558430;
        public static int activity_main = 2131558431;
        public static int activity_offline_player = 2131558432;
        public static int activity_player = 2131558433;
        public static int activity_shorts = 2131558434;
        public static int activity_splash = 2131558435;
        public static int dialog_download_options = 2131558452;
        public static int fragment_download_list = 2131558463;
        public static int item_download = 2131558466;
        public static int item_download_banner = 2131558467;
        public static int item_download_option = 2131558468;
        public static int item_load_more = 2131558469;
        public static int item_search_suggestion = 2131558470;
        public static int item_short_video = 2131558471;
        public static int item_startio_native = 2131558472;
        public static int item_subscribed_channel = 2131558473;
        public static int item_video = 2131558474;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886109;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int DownloadTabText = 2131951907;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132082688;

        private xml() {
        }
    }
}
