/*
 * Holds int identifiers for dimension values as static final fields; the fields given literal
 * values are compile-time constants that javac copies into every class reading them, while three
 * are set in the static block, and the private constructor means the class is only used through
 * its static fields.
 */
package com.alnolor.base;

public final class R$dimen {
    public static final int firstDimenId;
    public static final int secondDimenId;
    public static final int thirdDimenId;
    /**
     * These eleven values run one apart, 2131166198 through 2131166208, in the same order as the
     * field names.
     */
    public static final int mbridge_video_common_alertview_bg_padding = 2131166198;
    public static final int mbridge_video_common_alertview_button_height = 2131166199;
    public static final int mbridge_video_common_alertview_button_margintop = 2131166200;
    public static final int mbridge_video_common_alertview_button_radius = 2131166201;
    public static final int mbridge_video_common_alertview_button_textsize = 2131166202;
    public static final int mbridge_video_common_alertview_button_width = 2131166203;
    public static final int mbridge_video_common_alertview_content_margintop = 2131166204;
    public static final int mbridge_video_common_alertview_content_size = 2131166205;
    public static final int mbridge_video_common_alertview_contentview_maxwidth = 2131166206;
    public static final int mbridge_video_common_alertview_contentview_minwidth = 2131166207;
    public static final int mbridge_video_common_alertview_title_size = 2131166208;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        firstDimenId = 2131165975;
        secondDimenId = 2131165976;
        thirdDimenId = 2131166506;
    }

    private R$dimen() {
    }
}
