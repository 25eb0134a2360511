package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131361818;
        public static final int action_divider = 2131361820;
        public static final int action_image = 2131361821;
        public static final int action_text = 2131361827;
        public static final int actions = 2131361828;
        public static final int async = 2131361837;
        public static final int blocking = 2131361843;
        public static final int chronometer = 2131361886;
        public static final int forever = 2131361986;
        public static final int ghost_view = 2131361989;
        public static final int icon = 2131362055;
        public static final int icon_group = 2131362056;
        public static final int info = 2131362062;
        public static final int italic = 2131362065;
        public static final int line1 = 2131362137;
        public static final int line3 = 2131362138;
        public static final int normal = 2131362252;
        public static final int notification_background = 2131362253;
        public static final int notification_main_column = 2131362254;
        public static final int notification_main_column_container = 2131362255;
        public static final int parent_matrix = 2131362286;
        public static final int right_icon = 2131362322;
        public static final int right_side = 2131362323;
        public static final int save_image_matrix = 2131362368;
        public static final int save_non_transition_alpha;
        public static final int save_scale_type = 2131362370;
        public static final int tag_transition_group = 2131362449;
        public static final int text = 2131362464;
        public static final int text2 = 2131362465;
        public static final int time = 2131362471;
        public static final int title = 2131362472;
        public static final int transition_current_scene;
        public static final int transition_layout_save;
        public static final int transition_position = 2131362493;
        public static final int transition_scene_layoutid_cache = 2131362494;
        public static final int transition_transform = 2131362495;

        static {
            save_non_transition_alpha = 2131362369;
            transition_current_scene = 2131362491;
            transition_layout_save = 2131362492;
        }
    }
}
