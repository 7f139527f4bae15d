package android.support.transition;

public final class r {
    public static final class a_2 {
        public static final int action_container = 2131296291;
        public static final int action_divider = 2131296293;
        public static final int action_image = 2131296294;
        public static final int action_text = 2131296300;
        public static final int actions = 2131296301;
        public static final int async = 2131296307;
        public static final int blocking = 2131296311;
        public static final int chronometer = 2131296324;
        public static final int forever = 2131296369;
        public static final int ghost_view = 2131296371;
        public static final int icon = 2131296379;
        public static final int icon_group = 2131296380;
        public static final int info = 2131296408;
        public static final int italic = 2131296409;
        public static final int line1 = 2131296415;
        public static final int line3 = 2131296416;
        public static final int normal = 2131296434;
        public static final int notification_background = 2131296435;
        public static final int notification_main_column = 2131296436;
        public static final int notification_main_column_container = 2131296437;
        public static final int parent_matrix = 2131296443;
        public static final int right_icon = 2131296461;
        public static final int right_side = 2131296462;
        public static final int save_image_matrix = 2131296463;
        public static final int save_non_transition_alpha = 2131296464;
        public static final int save_scale_type = 2131296465;
        public static final int tag_transition_group = 2131296517;
        public static final int text = 2131296518;
        public static final int text2 = 2131296522;
        public static final int time = 2131296596;
        public static final int title = 2131296597;
        public static final int transition_current_scene = 2131296605;
        public static final int transition_layout_save = 2131296606;
        public static final int transition_position = 2131296607;
        public static final int transition_scene_layoutid_cache = 2131296608;
        public static final int transition_transform = 2131296609;
    }
}
