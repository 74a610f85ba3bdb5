package com.mikepenz.meteocons_typeface_library;

public final class R {
    public static final class attr {
        public static final int iiv_color = 2130772234;
        public static final int iiv_icon = 2130772233;
        public static final int iiv_padding = 2130772236;
        public static final int iiv_size = 2130772235;
    }
    public static final class string {
        public static final int app_name = 2131296341;
        public static final int define_AndroidIconics = 2131296349;
        public static final int define_font_meteocons = 2131296354;
        public static final int library_AndroidIconics_author = 2131296371;
        public static final int library_AndroidIconics_authorWebsite = 2131296372;
        public static final int library_AndroidIconics_isOpenSource = 2131296373;
        public static final int library_AndroidIconics_libraryDescription = 2131296374;
        public static final int library_AndroidIconics_libraryName = 2131296375;
        public static final int library_AndroidIconics_libraryVersion = 2131296376;
        public static final int library_AndroidIconics_libraryWebsite = 2131296377;
        public static final int library_AndroidIconics_licenseId = 2131296378;
        public static final int library_AndroidIconics_owner = 2131296379;
        public static final int library_AndroidIconics_repositoryLink = 2131296380;
        public static final int library_AndroidIconics_year = 2131296381;
    }
    public static final class styleable {
        public static final int[] IconicsImageView = { 2130772233, 2130772234, 2130772235, 2130772236, 2130772237, 2130772238, 2130772239, 2130772240 };
        public static final int IconicsImageView_iiv_background_color = 6;
        public static final int IconicsImageView_iiv_color = 1;
        public static final int IconicsImageView_iiv_contour_color = 4;
        public static final int IconicsImageView_iiv_contour_width = 5;
        public static final int IconicsImageView_iiv_corner_radius = 7;
        public static final int IconicsImageView_iiv_icon = 0;
        public static final int IconicsImageView_iiv_padding = 3;
        public static final int IconicsImageView_iiv_size = 2;
    }
}
