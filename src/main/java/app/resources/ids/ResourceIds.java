/*
 * Gives 1780 names to distinct int values, and does nothing else. It has no methods and no mutable
 * state, so code elsewhere only reads these fields. The first field, ALT, holds 2131230720
 * (0x7F080000 in hex), and each later field is one more than the field above it, ending at zoom
 * with 2131232499 (0x7F0806F3). Every field is a static final int set from a literal, so it is a
 * compile-time constant: javac copies the number into each class that reads it. If a value changes
 * here, those classes still hold the old number until they are recompiled.
 */
package app.resources.ids;

/**
 * Final, so no subclass can add to or shadow these names. Callers read the fields statically, as
 * in ResourceIds.ALT, and never need an instance. Because the values are constant expressions, any
 * of them can appear as a case label in a switch. One switch compiles only while the values it
 * uses stay distinct, and the field-by-field increase keeps them distinct.
 */
public final class ResourceIds {
  /**
   * Base of the whole range. A field's value is 2131230720 plus its zero-based position in
   * declaration order. BOLD, at position 1, is 2131230721. zoom, at position 1779, is 2131230720 +
   * 1779 = 2131232499. A value is a literal fixed to its slot and has no link to the name, so
   * reordering or renaming lines leaves every number unchanged.
   */
  public static final int ALT = 2131230720;

  public static final int BOLD = 2131230721;

  public static final int BOTTOM_END = 2131230722;

  public static final int BOTTOM_START = 2131230723;

  /**
   * Backward comes after BOTTOM_START because the order compares character codes, and uppercase
   * 'O' (0x4F) sorts before lowercase 'a' (0x61). Its value, 2131230724, is simply BOTTOM_START's
   * 2131230723 plus one. Mixed-case and all-caps names are ordered by code point throughout the
   * top of the class, not by case-insensitive spelling.
   */
  public static final int Backward = 2131230724;

  /**
   * The four BaseQuickAdapter_ fields take the consecutive values 2131230725 through 2131230728.
   * Because they are adjacent, a range check from 2131230725 to 2131230728 matches exactly these
   * four today. Adding a field between them with a new literal would keep that check correct only
   * if the new value also fell inside the range.
   */
  public static final int BaseQuickAdapter_databinding_support = 2131230725;

  public static final int BaseQuickAdapter_dragging_support = 2131230726;

  public static final int BaseQuickAdapter_swiping_support = 2131230727;

  public static final int BaseQuickAdapter_viewholder_support = 2131230728;

  public static final int CTRL = 2131230729;

  /**
   * The CardView group shows how '_' (0x5F) sorts after the uppercase letters.
   * CardViewLearningReport through CardViewSpeaking (2131230730 to 2131230733) come first, then
   * CardView_Invitation at 2131230734, even though a plain reading would put the underscore names
   * first.
   */
  public static final int CardViewLearningReport = 2131230730;

  public static final int CardViewLikeWechat = 2131230731;

  public static final int CardViewMyTeacher = 2131230732;

  public static final int CardViewSpeaking = 2131230733;

  /**
   * The eleven CardView_ fields, from CardView_Invitation to CardView_title, run from 2131230734
   * to 2131230745. Within them, the uppercase 'I' of Invitation comes before the lowercase names,
   * so CardView_Invitation is lowest and CardView_title is highest.
   */
  public static final int CardView_Invitation = 2131230734;

  public static final int CardView_award = 2131230735;

  public static final int CardView_card = 2131230736;

  public static final int CardView_coupon = 2131230737;

  public static final int CardView_diamond = 2131230738;

  public static final int CardView_exchange = 2131230739;

  public static final int CardView_help_feedback = 2131230740;

  public static final int CardView_lesson = 2131230741;

  public static final int CardView_logistics = 2131230742;

  public static final int CardView_phone_check = 2131230743;

  public static final int CardView_phonics_work = 2131230744;

  public static final int CardView_title = 2131230745;

  /**
   * CircleImageView is 2131230746, one above CardView_title. The bare ImageView (2131230756) and
   * TextView (2131230871) are separate fields with their own numbers, so code that tests for one
   * of these names must use that exact field, not a longer name that starts the same way.
   */
  public static final int CircleImageView = 2131230746;

  public static final int EditText = 2131230747;

  public static final int FUNCTION = 2131230748;

  public static final int FixedBehind = 2131230749;

  public static final int FixedClickedKey = 2131230750;

  public static final int FixedFront = 2131230751;

  public static final int Forward = 2131230752;

  public static final int GlobalLayoutListenerKey = 2131230753;

  public static final int HScrollView = 2131230754;

  public static final int HWRelativeLayout_phonics_first = 2131230755;

  public static final int ImageView = 2131230756;

  public static final int ImageViewLikeWechat = 2131230757;

  /**
   * The numbered images alternate with their _click partners. ImageView_1 is 2131230758,
   * ImageView_1_click is 2131230759, ImageView_2 is 2131230760, and so on. The plain ones follow
   * 2131230758 + 2(n - 1): for n = 3 that gives 2131230762, the value of ImageView_3 below. Adding
   * n to ImageView_1 gives a _click field instead.
   */
  public static final int ImageView_1 = 2131230758;

  public static final int ImageView_1_click = 2131230759;

  public static final int ImageView_2 = 2131230760;

  public static final int ImageView_2_click = 2131230761;

  public static final int ImageView_3 = 2131230762;

  public static final int ImageView_3_click = 2131230763;

  /**
   * ImageView_Error (2131230764) and ImageView_Invitation_more (2131230765) come before the
   * lowercase ImageView_achieve_tag (2131230766). The capital first letter after the underscore
   * sorts ahead of every lowercase letter.
   */
  public static final int ImageView_Error = 2131230764;

  public static final int ImageView_Invitation_more = 2131230765;

  public static final int ImageView_achieve_tag = 2131230766;

  public static final int ImageView_achieve_tag_bg = 2131230767;

  /**
   * ImageView_award is 2131230768 and ImageView_award_1 through ImageView_award_4 are 2131230769
   * to 2131230772. So ImageView_award_n equals ImageView_award + n for n from 1 to 4. For example,
   * ImageView_award_3 = 2131230768 + 3 = 2131230771.
   */
  public static final int ImageView_award = 2131230768;

  public static final int ImageView_award_1 = 2131230769;

  public static final int ImageView_award_2 = 2131230770;

  public static final int ImageView_award_3 = 2131230771;

  public static final int ImageView_award_4 = 2131230772;

  /**
   * ImageView_back is 2131230773. The next field, ImageView_torsanor, is 2131230774 because it is
   * declared next, not because of its spelling. Its name does not fit the sort between back and
   * choicewin, but its value still comes from its position.
   */
  public static final int ImageView_back = 2131230773;

  public static final int ImageView_torsanor = 2131230774;

  /**
   * ImageView_choicewin_0 and ImageView_choicewin_1 are 2131230775 and 2131230776. A zero-based
   * index added to the first gives the second: 2131230775 + 1 = 2131230776. This holds for these
   * two alone, since the next field, ImageView_class, is 2131230777.
   */
  public static final int ImageView_choicewin_0 = 2131230775;

  public static final int ImageView_choicewin_1 = 2131230776;

  public static final int ImageView_class = 2131230777;

  public static final int ImageView_close = 2131230778;

  public static final int ImageView_currentProgress = 2131230779;

  public static final int ImageView_dark = 2131230780;

  public static final int ImageView_description = 2131230781;

  public static final int ImageView_detail_bg = 2131230782;

  /**
   * ImageView_diamon (2131230783) and ImageView_diamond (2131230784) differ by one letter and one
   * number. They are separate constants, so a call site that uses one where the other is meant
   * compiles without error but reads a different value.
   */
  public static final int ImageView_diamon = 2131230783;

  public static final int ImageView_diamond = 2131230784;

  public static final int ImageView_head = 2131230785;

  public static final int ImageView_help = 2131230786;

  public static final int ImageView_icon = 2131230787;

  /**
   * The ImageView_icon_ fields run from ImageView_icon_Invitation (2131230788) to
   * ImageView_icon_two (2131230802). The capitalised Invitation and Phonics come before award and
   * the other lowercase suffixes. ImageView_icon itself is 2131230787, just below the group.
   */
  public static final int ImageView_icon_Invitation = 2131230788;

  public static final int ImageView_icon_Phonics = 2131230789;

  public static final int ImageView_icon_award = 2131230790;

  public static final int ImageView_icon_check = 2131230791;

  public static final int ImageView_icon_coupon = 2131230792;

  public static final int ImageView_icon_exchange = 2131230793;

  public static final int ImageView_icon_help_feedback = 2131230794;

  public static final int ImageView_icon_learning_report = 2131230795;

  public static final int ImageView_icon_lesson = 2131230796;

  public static final int ImageView_icon_logistics = 2131230797;

  public static final int ImageView_icon_one = 2131230798;

  public static final int ImageView_icon_set = 2131230799;

  public static final int ImageView_icon_speaking = 2131230800;

  public static final int ImageView_icon_three = 2131230801;

  public static final int ImageView_icon_two = 2131230802;

  public static final int ImageView_level = 2131230803;

  public static final int ImageView_line = 2131230804;

  public static final int ImageView_mvp = 2131230805;

  public static final int ImageView_nasa_message = 2131230806;

  public static final int ImageView_nasa_message_bg = 2131230807;

  /**
   * ImageView_one (2131230808), ImageView_three (2131230816) and ImageView_two (2131230819) are
   * not evenly spaced, because other names sort between them. Their values cannot be computed from
   * an index. three is also lower than two, because "th" sorts before "tw".
   */
  public static final int ImageView_one = 2131230808;

  public static final int ImageView_png = 2131230809;

  public static final int ImageView_pre = 2131230810;

  public static final int ImageView_progress = 2131230811;

  public static final int ImageView_return = 2131230812;

  public static final int ImageView_select = 2131230813;

  public static final int ImageView_set_more = 2131230814;

  public static final int ImageView_tag = 2131230815;

  public static final int ImageView_three = 2131230816;

  public static final int ImageView_top = 2131230817;

  public static final int ImageView_top_bg = 2131230818;

  public static final int ImageView_two = 2131230819;

  public static final int ImageView_work = 2131230820;

  public static final int Item_ImageView = 2131230821;

  public static final int Item_TextView_CnName = 2131230822;

  public static final int Item_TextView_EnName = 2131230823;

  /**
   * The LinearLayout_ fields run from 2131230824 to 2131230828. LinearLayout_End and the L1L2 and
   * L3L6 names come before the lowercase suffixes, because uppercase 'E' and 'L' sort ahead of 'b'
   * and 'g'.
   */
  public static final int LinearLayout_End = 2131230824;

  public static final int LinearLayout_L1L2_text = 2131230825;

  public static final int LinearLayout_L3L6_text = 2131230826;

  public static final int LinearLayout_bg = 2131230827;

  public static final int LinearLayout_goods_bottom = 2131230828;

  /**
   * META (2131230829) sits between LinearLayout_goods_bottom and MatchLayout. "ME" sorts before
   * "Ma" because 'E' is 0x45 and 'a' is 0x61. The all-caps names here are not grouped apart; they
   * mix into the sequence by character code.
   */
  public static final int META = 2131230829;

  public static final int MatchLayout = 2131230830;

  /**
   * NONE (2131230831) and NORMAL (2131230832) are distinct from the lowercase none (2131231757)
   * and normal (2131231758) further down. Java names are case-sensitive, so each pair is two
   * constants about 926 apart, and the two spellings cannot be swapped.
   */
  public static final int NONE = 2131230831;

  public static final int NORMAL = 2131230832;

  public static final int NO_DEBUG = 2131230833;

  /**
   * RelativeLayout is 2131230834. The RelativeLayout_ fields follow, from RelativeLayout_Error
   * (2131230835) to RelativeLayout_work (2131230859). The capitalised Error, Fragment and Name
   * come first.
   */
  public static final int RelativeLayout = 2131230834;

  public static final int RelativeLayout_Error = 2131230835;

  public static final int RelativeLayout_Fragment = 2131230836;

  public static final int RelativeLayout_Name = 2131230837;

  public static final int RelativeLayout_bg = 2131230838;

  public static final int RelativeLayout_buy = 2131230839;

  public static final int RelativeLayout_currentProgress = 2131230840;

  /**
   * RelativeLayout_detail is 2131230841 and RelativeLayout_detail_0 through _3 are 2131230842 to
   * 2131230845. So RelativeLayout_detail_n = 2131230842 + n for n from 0 to 3. For example, _2
   * gives 2131230844.
   */
  public static final int RelativeLayout_detail = 2131230841;

  public static final int RelativeLayout_detail_0 = 2131230842;

  public static final int RelativeLayout_detail_1 = 2131230843;

  public static final int RelativeLayout_detail_2 = 2131230844;

  public static final int RelativeLayout_detail_3 = 2131230845;

  public static final int RelativeLayout_do = 2131230846;

  public static final int RelativeLayout_gallery = 2131230847;

  public static final int RelativeLayout_level = 2131230848;

  public static final int RelativeLayout_little_tag = 2131230849;

  public static final int RelativeLayout_lock = 2131230850;

  public static final int RelativeLayout_more = 2131230851;

  public static final int RelativeLayout_nasa = 2131230852;

  /**
   * RelativeLayout_one (2131230853) and RelativeLayout_three (2131230857) have no _two between
   * them. Four other names, share through state, fill the gap, so three is one + 4 rather than one
   * + 2.
   */
  public static final int RelativeLayout_one = 2131230853;

  public static final int RelativeLayout_share = 2131230854;

  public static final int RelativeLayout_speak = 2131230855;

  public static final int RelativeLayout_state = 2131230856;

  public static final int RelativeLayout_three = 2131230857;

  public static final int RelativeLayout_time = 2131230858;

  public static final int RelativeLayout_work = 2131230859;

  /**
   * SHIFT through SYM (2131230860 to 2131230865) are all-caps, but they are ordinary int fields
   * like the rest. The shared number space means each one differs from every lowercase field, for
   * example from scale or surface_view further down.
   */
  public static final int SHIFT = 2131230860;

  public static final int SHOW_ALL = 2131230861;

  public static final int SHOW_PATH = 2131230862;

  public static final int SHOW_PROGRESS = 2131230863;

  /**
   * SURFACE_VIEW is 2131230864 and the lowercase surface_view is 2131232022. TEXTURE_VIEW
   * (2131230868) and texture_view (2131232070) form a second such pair. Each spelling is its own
   * constant, so a call site must use the exact case it means.
   */
  public static final int SURFACE_VIEW = 2131230864;

  public static final int SYM = 2131230865;

  /**
   * Scale is 2131230866, while scale further down is 2131231914, and scale_110 and scale_120 are
   * 2131231915 and 2131231916. These are four separate values, and only the last three are
   * adjacent.
   */
  public static final int Scale = 2131230866;

  /**
   * StuCourseCoverUri is 2131230867. Its capital 'S' followed by 't' places it after Scale ('c'
   * 0x63 sorts before 't' 0x74) and before the all-caps TEXTURE_VIEW.
   */
  public static final int StuCourseCoverUri = 2131230867;

  public static final int TEXTURE_VIEW = 2131230868;

  public static final int TOP_END = 2131230869;

  public static final int TOP_START = 2131230870;

  /**
   * TextView is 2131230871 and TextView_2 is 2131230872. The TextView_L1L2_one, TextView_L1L2_two
   * and TextView_L3L6_one fields follow at 2131230873 to 2131230875, placed ahead of the lowercase
   * suffixes by the uppercase 'L'.
   */
  public static final int TextView = 2131230871;

  public static final int TextView_2 = 2131230872;

  public static final int TextView_L1L2_one = 2131230873;

  public static final int TextView_L1L2_two = 2131230874;

  public static final int TextView_L3L6_one = 2131230875;

  public static final int TextView_award = 2131230876;

  /**
   * TextView_torsanor (2131230877) is declared between TextView_award and TextView_btn and gets
   * the next number by that position, one above TextView_award's 2131230876.
   */
  public static final int TextView_torsanor = 2131230877;

  public static final int TextView_btn = 2131230878;

  public static final int TextView_buy = 2131230879;

  public static final int TextView_buy_2 = 2131230880;

  public static final int TextView_camera = 2131230881;

  public static final int TextView_cancel = 2131230882;

  public static final int TextView_change_level = 2131230883;

  public static final int TextView_class = 2131230884;

  public static final int TextView_cn_name = 2131230885;

  public static final int TextView_commit = 2131230886;

  public static final int TextView_count = 2131230887;

  public static final int TextView_currentProgress = 2131230888;

  public static final int TextView_diamon = 2131230889;

  public static final int TextView_do = 2131230890;

  public static final int TextView_down = 2131230891;

  public static final int TextView_en_name = 2131230892;

  public static final int TextView_end_time = 2131230893;

  public static final int TextView_expireDate = 2131230894;

  public static final int TextView_gallery = 2131230895;

  public static final int TextView_go = 2131230896;

  public static final int TextView_level = 2131230897;

  public static final int TextView_load_fail = 2131230898;

  public static final int TextView_lock = 2131230899;

  public static final int TextView_man = 2131230900;

  public static final int TextView_msg = 2131230901;

  public static final int TextView_name = 2131230902;

  public static final int TextView_no_class = 2131230903;

  public static final int TextView_no_work = 2131230904;

  public static final int TextView_now = 2131230905;

  public static final int TextView_num = 2131230906;

  public static final int TextView_one = 2131230907;

  public static final int TextView_pre = 2131230908;

  public static final int TextView_r = 2131230909;

  public static final int TextView_reload = 2131230910;

  public static final int TextView_speak = 2131230911;

  public static final int TextView_start = 2131230912;

  public static final int TextView_sure = 2131230913;

  public static final int TextView_time = 2131230914;

  /**
   * TextView_title (2131230915), TextView_title1 (2131230916), TextView_title2 (2131230917) and
   * TextView_title_2 (2131230918) are four distinct constants. title2 and title_2 differ by one,
   * and the underscore alone decides which value a call site reads.
   */
  public static final int TextView_title = 2131230915;

  public static final int TextView_title1 = 2131230916;

  public static final int TextView_title2 = 2131230917;

  public static final int TextView_title_2 = 2131230918;

  public static final int TextView_two = 2131230919;

  public static final int TextView_value = 2131230920;

  public static final int TextView_women = 2131230921;

  public static final int TextView_work = 2131230922;

  public static final int TextView_wx = 2131230923;

  /**
   * Translate (2131230924), View (2131230925) and WHImageView (2131230929) are capitalised. They
   * sort ahead of every lowercase name, so the lowercase section starts after them at accelerate
   * (2131230930).
   */
  public static final int Translate = 2131230924;

  public static final int View = 2131230925;

  /**
   * ViewClickDelayTimeKey (2131230926) and ViewLastClickTimeKey (2131230927) are adjacent.
   * click_delay further down (2131231080) is a separate value, so the three names are not
   * interchangeable.
   */
  public static final int ViewClickDelayTimeKey = 2131230926;

  public static final int ViewLastClickTimeKey = 2131230927;

  public static final int View_centerInParent = 2131230928;

  public static final int WHImageView = 2131230929;

  public static final int accelerate = 2131230930;

  /**
   * accessibility_action_clickable_span is 2131230931. The 32 numbered
   * accessibility_custom_action_ fields follow from 2131230932, in string order rather than
   * numeric order.
   */
  public static final int accessibility_action_clickable_span = 2131230931;

  /**
   * The numbered actions do not follow their numbers. _0 is 2131230932, _1 is 2131230933, _10 to
   * _19 are 2131230934 to 2131230943, _2 is 2131230944, _20 to _29 are 2131230945 to 2131230954,
   * _3 is 2131230955, _30 and _31 are 2131230956 and 2131230957, and _4 to _9 are 2131230958 to
   * 2131230963. So _0 + 2 gives _10, not _2, and an index must go through the field names, not
   * through addition.
   */
  public static final int accessibility_custom_action_0 = 2131230932;

  public static final int accessibility_custom_action_1 = 2131230933;

  public static final int accessibility_custom_action_10 = 2131230934;

  public static final int accessibility_custom_action_11 = 2131230935;

  public static final int accessibility_custom_action_12 = 2131230936;

  public static final int accessibility_custom_action_13 = 2131230937;

  public static final int accessibility_custom_action_14 = 2131230938;

  public static final int accessibility_custom_action_15 = 2131230939;

  public static final int accessibility_custom_action_16 = 2131230940;

  public static final int accessibility_custom_action_17 = 2131230941;

  public static final int accessibility_custom_action_18 = 2131230942;

  public static final int accessibility_custom_action_19 = 2131230943;

  public static final int accessibility_custom_action_2 = 2131230944;

  /**
   * accessibility_custom_action_20 is 2131230945, one above _2 (2131230944). The values mirror
   * string sorting, where "2" sorts before "20".
   */
  public static final int accessibility_custom_action_20 = 2131230945;

  public static final int accessibility_custom_action_21 = 2131230946;

  public static final int accessibility_custom_action_22 = 2131230947;

  public static final int accessibility_custom_action_23 = 2131230948;

  public static final int accessibility_custom_action_24 = 2131230949;

  public static final int accessibility_custom_action_25 = 2131230950;

  public static final int accessibility_custom_action_26 = 2131230951;

  public static final int accessibility_custom_action_27 = 2131230952;

  public static final int accessibility_custom_action_28 = 2131230953;

  public static final int accessibility_custom_action_29 = 2131230954;

  public static final int accessibility_custom_action_3 = 2131230955;

  public static final int accessibility_custom_action_30 = 2131230956;

  /**
   * accessibility_custom_action_31 (2131230957) is the highest number in the group but not the
   * highest value. _4 to _9 come after it, up to 2131230963, because "31" sorts before "4".
   */
  public static final int accessibility_custom_action_31 = 2131230957;

  public static final int accessibility_custom_action_4 = 2131230958;

  public static final int accessibility_custom_action_5 = 2131230959;

  public static final int accessibility_custom_action_6 = 2131230960;

  public static final int accessibility_custom_action_7 = 2131230961;

  public static final int accessibility_custom_action_8 = 2131230962;

  public static final int accessibility_custom_action_9 = 2131230963;

  /**
   * action0 (2131230964) has no underscore and sorts ahead of action_bar (2131230965), because the
   * digit '0' (0x30) is lower than '_'. It is the next value after the accessibility block and is
   * unrelated to those numbered actions.
   */
  public static final int action0 = 2131230964;

  /**
   * The action_bar fields, from action_bar (2131230965) to action_bar_title (2131230971), are
   * adjacent. Code that stores one of them only compares it for equality, since nothing here
   * assigns meaning to the order inside the block.
   */
  public static final int action_bar = 2131230965;

  public static final int action_bar_activity_content = 2131230966;

  public static final int action_bar_container = 2131230967;

  public static final int action_bar_root = 2131230968;

  public static final int action_bar_spinner = 2131230969;

  public static final int action_bar_subtitle = 2131230970;

  public static final int action_bar_title = 2131230971;

  public static final int action_container = 2131230972;

  public static final int action_context_bar = 2131230973;

  public static final int action_divider = 2131230974;

  public static final int action_image = 2131230975;

  public static final int action_menu_divider = 2131230976;

  public static final int action_menu_presenter = 2131230977;

  public static final int action_mode_bar = 2131230978;

  public static final int action_mode_bar_stub = 2131230979;

  public static final int action_mode_close_button = 2131230980;

  public static final int action_text = 2131230981;

  public static final int actions = 2131230982;

  public static final int activity_chooser_view_content = 2131230983;

  public static final int add = 2131230984;

  public static final int adsorption = 2131230985;

  public static final int air_drawer = 2131230986;

  public static final int alertTitle = 2131230987;

  public static final int align = 2131230988;

  public static final int aligned = 2131230989;

  public static final int all = 2131230990;

  public static final int always = 2131230991;

  public static final int alwaysScroll = 2131230992;

  public static final int anchor_course_info = 2131230993;

  public static final int animateToEnd = 2131230994;

  public static final int animateToStart = 2131230995;

  public static final int app_bar = 2131230996;

  public static final int asConfigured = 2131230997;

  public static final int async = 2131230998;

  public static final int auto = 2131230999;

  public static final int autoComplete = 2131231000;

  public static final int autoCompleteToEnd = 2131231001;

  public static final int autoCompleteToStart = 2131231002;

  public static final int auto_fit = 2131231003;

  public static final int banner = 2131231004;

  public static final int barrier = 2131231005;

  public static final int baseline = 2131231006;

  public static final int beginOnFirstDraw = 2131231007;

  public static final int beginning = 2131231008;

  public static final int blocking = 2131231009;

  public static final int bottom = 2131231010;

  public static final int bottom_navigation_bar = 2131231011;

  public static final int bounce = 2131231012;

  public static final int breatheView = 2131231013;

  /**
   * brvFirst (2131231014), brvLevelTest (2131231015) and brvSecond (2131231016) show that First
   * and Second are not adjacent. LevelTest sorts between them, so brvSecond = brvFirst + 2.
   */
  public static final int brvFirst = 2131231014;

  public static final int brvLevelTest = 2131231015;

  public static final int brvSecond = 2131231016;

  /**
   * The btn fields run from btnCancel (2131231017) to btnTopResult (2131231027). btn_login
   * (2131231028) comes after them, because '_' is higher than every uppercase letter used here.
   */
  public static final int btnCancel = 2131231017;

  public static final int btnDoAgain = 2131231018;

  public static final int btnDoTestAgain = 2131231019;

  public static final int btnGoToLikeWechat = 2131231020;

  public static final int btnNextSection = 2131231021;

  public static final int btnReceive = 2131231022;

  public static final int btnRepeat = 2131231023;

  public static final int btnShare = 2131231024;

  public static final int btnSubmit = 2131231025;

  public static final int btnSure = 2131231026;

  public static final int btnTopResult = 2131231027;

  public static final int btn_login = 2131231028;

  public static final int buttonPanel = 2131231029;

  public static final int button_no = 2131231030;

  public static final int button_yes = 2131231031;

  public static final int cancel_action = 2131231032;

  public static final int cancel_button = 2131231033;

  public static final int cardView = 2131231034;

  public static final int cardView2 = 2131231035;

  public static final int cardView_icon = 2131231036;

  public static final int cardView_type = 2131231037;

  public static final int center = 2131231038;

  public static final int centerHorizontal = 2131231039;

  public static final int center_horizontal = 2131231040;

  public static final int center_vertical = 2131231041;

  public static final int chain = 2131231042;

  public static final int chains = 2131231043;

  public static final int change_level_title = 2131231044;

  public static final int checkbox = 2131231045;

  public static final int checked = 2131231046;

  /**
   * chip (2131231047), chip1 to chip3 (2131231048 to 2131231050) and chip_group (2131231051) are
   * consecutive, so chip1 to chip3 each equal chip + n.
   */
  public static final int chip = 2131231047;

  public static final int chip1 = 2131231048;

  public static final int chip2 = 2131231049;

  public static final int chip3 = 2131231050;

  public static final int chip_group = 2131231051;

  public static final int chronometer = 2131231052;

  public static final int circle = 2131231053;

  /**
   * The civ fields run from 2131231054 to 2131231060. civ_boy (2131231059) and civ_girl
   * (2131231060) follow the camelCase names because '_' sorts after the uppercase letters.
   */
  public static final int civCertificate = 2131231054;

  public static final int civCourseIcon = 2131231055;

  public static final int civFirstImg = 2131231056;

  public static final int civLevelTestBottom = 2131231057;

  public static final int civSecondImg = 2131231058;

  public static final int civ_boy = 2131231059;

  public static final int civ_girl = 2131231060;

  /**
   * The cl fields start at clCheckWrong (2131231061), and the cl_ fields start after clUnitTest at
   * cl_book (2131231068). The two spellings are two runs of values, not one shared prefix.
   */
  public static final int clCheckWrong = 2131231061;

  public static final int clLevel = 2131231062;

  public static final int clPlan = 2131231063;

  public static final int clSubList = 2131231064;

  public static final int clTime = 2131231065;

  public static final int clTrackMenu = 2131231066;

  public static final int clUnitTest = 2131231067;

  public static final int cl_book = 2131231068;

  public static final int cl_bottom = 2131231069;

  public static final int cl_content = 2131231070;

  public static final int cl_course_info = 2131231071;

  public static final int cl_level_test = 2131231072;

  public static final int cl_root = 2131231073;

  public static final int cl_share = 2131231074;

  public static final int cl_stu_lesson_info = 2131231075;

  public static final int cl_study_info = 2131231076;

  public static final int cl_teacher_call = 2131231077;

  public static final int class_sch = 2131231078;

  public static final int clear_text = 2131231079;

  public static final int click_delay = 2131231080;

  public static final int click_effect = 2131231081;

  public static final int clip_horizontal = 2131231082;

  public static final int clip_vertical = 2131231083;

  public static final int close_guide = 2131231084;

  public static final int collapseActionView = 2131231085;

  public static final int columnWidth = 2131231086;

  public static final int confirm_button = 2131231087;

  /**
   * container (2131231088) and container_teacher_info (2131231089) are adjacent, and content,
   * contentPanel and content_container follow at 2131231090 to 2131231092. These similar names
   * each have a distinct value.
   */
  public static final int container = 2131231088;

  public static final int container_teacher_info = 2131231089;

  public static final int content = 2131231090;

  public static final int contentPanel = 2131231091;

  public static final int content_container = 2131231092;

  public static final int content_fragment = 2131231093;

  public static final int coordinator = 2131231094;

  public static final int cos = 2131231095;

  public static final int coursePrbBottom = 2131231096;

  public static final int coursePrbTop = 2131231097;

  public static final int courseProgress = 2131231098;

  public static final int cp_front_preview = 2131231099;

  public static final int cpvProgress = 2131231100;

  /**
   * The ctl fields from ctlAchieveDetail (2131231101) to ctlUserContentContainer (2131231108) come
   * before the ctl_ fields from ctl_container (2131231109) to ctl_teacher_info (2131231115).
   */
  public static final int ctlAchieveDetail = 2131231101;

  public static final int ctlContainer = 2131231102;

  public static final int ctlContentContainer = 2131231103;

  public static final int ctlEmptyContainer = 2131231104;

  public static final int ctlLevelTitle = 2131231105;

  public static final int ctlPrepare = 2131231106;

  public static final int ctlQrCodeBg = 2131231107;

  public static final int ctlUserContentContainer = 2131231108;

  public static final int ctl_container = 2131231109;

  public static final int ctl_lesson_abstract_info = 2131231110;

  public static final int ctl_lesson_card_container = 2131231111;

  public static final int ctl_root = 2131231112;

  public static final int ctl_section_transition = 2131231113;

  public static final int ctl_share_actions = 2131231114;

  public static final int ctl_teacher_info = 2131231115;

  public static final int ctvKeyPointCardEnName = 2131231116;

  public static final int custom = 2131231117;

  public static final int customPanel = 2131231118;

  public static final int cut = 2131231119;

  /**
   * cvWebView (2131231120) comes before the cv_ fields (2131231121 to 2131231126), and
   * webCardView, webCardView2 and webView are elsewhere. Their names overlap, but each value is
   * separate.
   */
  public static final int cvWebView = 2131231120;

  public static final int cv_birthday = 2131231121;

  public static final int cv_complain = 2131231122;

  public static final int cv_content_container = 2131231123;

  public static final int cv_preview = 2131231124;

  public static final int cv_section_container = 2131231125;

  public static final int cv_start = 2131231126;

  public static final int date_picker_actions = 2131231127;

  public static final int day = 2131231128;

  public static final int decelerate = 2131231129;

  public static final int decelerateAndComplete = 2131231130;

  public static final int decor_content_parent = 2131231131;

  public static final int default_activity_button = 2131231132;

  public static final int deltaRelative = 2131231133;

  public static final int des_divider = 2131231134;

  public static final int design_bottom_sheet = 2131231135;

  public static final int design_menu_item_action_area = 2131231136;

  public static final int design_menu_item_action_area_stub = 2131231137;

  public static final int design_menu_item_text = 2131231138;

  public static final int design_navigation_view = 2131231139;

  public static final int dialog_button = 2131231140;

  public static final int dimensions = 2131231141;

  public static final int direct = 2131231142;

  public static final int disableHome = 2131231143;

  public static final int disablePostScroll = 2131231144;

  public static final int disableScroll = 2131231145;

  public static final int disabled = 2131231146;

  public static final int dmv_mask = 2131231147;

  /**
   * dragDown through dragUp (2131231148 to 2131231153) appear in alphabetical order, Down, End,
   * Left, Right, Start, Up, not in any spatial order. Any mapping from direction to value must
   * name each field.
   */
  public static final int dragDown = 2131231148;

  public static final int dragEnd = 2131231149;

  public static final int dragLeft = 2131231150;

  public static final int dragRight = 2131231151;

  public static final int dragStart = 2131231152;

  public static final int dragUp = 2131231153;

  public static final int dropdown_menu = 2131231154;

  public static final int easeIn = 2131231155;

  public static final int easeInOut = 2131231156;

  public static final int easeOut = 2131231157;

  public static final int edit_query = 2131231158;

  public static final int end = 2131231159;

  public static final int end_padder = 2131231160;

  public static final int enterAlways = 2131231161;

  public static final int enterAlwaysCollapsed = 2131231162;

  public static final int equal_difference = 2131231163;

  /**
   * The et fields, etCnName (2131231164) and etEnName (2131231165), come before
   * et_complain_content, et_name, et_password and et_username at 2131231166 to 2131231169.
   */
  public static final int etCnName = 2131231164;

  public static final int etEnName = 2131231165;

  public static final int et_complain_content = 2131231166;

  public static final int et_name = 2131231167;

  public static final int et_password = 2131231168;

  public static final int et_username = 2131231169;

  public static final int evaluateProgressView = 2131231170;

  public static final int evvVideoView = 2131231171;

  public static final int evv_teacher_video = 2131231172;

  public static final int exitUntilCollapsed = 2131231173;

  /**
   * The 24 exo_ fields run from exo_ad_overlay (2131231174) to exo_vr (2131231197) without
   * interruption. This holds only because no other name sorts inside the prefix. A later name
   * starting with "exo_" would sit inside the run only if declared there with a fitting value.
   */
  public static final int exo_ad_overlay = 2131231174;

  public static final int exo_artwork = 2131231175;

  public static final int exo_buffering = 2131231176;

  public static final int exo_content_frame = 2131231177;

  public static final int exo_controller = 2131231178;

  public static final int exo_controller_placeholder = 2131231179;

  public static final int exo_duration = 2131231180;

  public static final int exo_error_message = 2131231181;

  public static final int exo_ffwd = 2131231182;

  public static final int exo_next = 2131231183;

  public static final int exo_overlay = 2131231184;

  public static final int exo_pause = 2131231185;

  public static final int exo_play = 2131231186;

  public static final int exo_position = 2131231187;

  public static final int exo_prev = 2131231188;

  public static final int exo_progress = 2131231189;

  public static final int exo_progress_placeholder = 2131231190;

  public static final int exo_repeat_toggle = 2131231191;

  public static final int exo_rew = 2131231192;

  public static final int exo_shuffle = 2131231193;

  public static final int exo_shutter = 2131231194;

  public static final int exo_subtitles = 2131231195;

  public static final int exo_track_selection_view = 2131231196;

  public static final int exo_vr = 2131231197;

  public static final int expand_activities_button = 2131231198;

  public static final int expanded_menu = 2131231199;

  public static final int fade = 2131231200;

  public static final int fileSeekBar = 2131231201;

  public static final int fill = 2131231202;

  public static final int fill_horizontal = 2131231203;

  public static final int fill_vertical = 2131231204;

  public static final int filled = 2131231205;

  public static final int fit = 2131231206;

  public static final int fitToContents = 2131231207;

  public static final int fixed = 2131231208;

  public static final int fixed_height = 2131231209;

  public static final int fixed_width = 2131231210;

  /**
   * The camelCase fl fields run from flActivity (2131231211) to flWechatBg (2131231242), and the
   * fl_ fields from fl_achieve_count (2131231243) to fl_word (2131231288). The two runs meet at
   * 2131231242 and 2131231243.
   */
  public static final int flActivity = 2131231211;

  public static final int flAddItemView = 2131231212;

  public static final int flBg = 2131231213;

  public static final int flBoy = 2131231214;

  public static final int flCertificate = 2131231215;

  public static final int flComposeInfo = 2131231216;

  public static final int flContainer = 2131231217;

  public static final int flDark = 2131231218;

  public static final int flFirst = 2131231219;

  public static final int flFirstProgress = 2131231220;

  public static final int flFocusQuit = 2131231221;

  public static final int flGirl = 2131231222;

  public static final int flGuide = 2131231223;

  public static final int flLessonDetailRoot = 2131231224;

  public static final int flLevelTest = 2131231225;

  public static final int flLight = 2131231226;

  public static final int flLoadingBobi = 2131231227;

  public static final int flMicrophone = 2131231228;

  public static final int flParent = 2131231229;

  public static final int flPrice = 2131231230;

  public static final int flRoot = 2131231231;

  public static final int flSecond = 2131231232;

  public static final int flSecondProgress = 2131231233;

  public static final int flTopBar = 2131231234;

  public static final int flTriangle = 2131231235;

  public static final int flUnitTestScore = 2131231236;

  public static final int flUserIcon = 2131231237;

  public static final int flVersionInfo = 2131231238;

  public static final int flWeb = 2131231239;

  public static final int flWebContainer = 2131231240;

  public static final int flWebCover = 2131231241;

  public static final int flWechatBg = 2131231242;

  public static final int fl_achieve_count = 2131231243;

  public static final int fl_ai_measuring_distance = 2131231244;

  /**
   * fl_boy (2131231245) and fl_girl (2131231258) are far apart in value, while the camelCase flBoy
   * (2131231214) and flGirl (2131231222) are a separate pair. Each of the four names is its own
   * constant.
   */
  public static final int fl_boy = 2131231245;

  public static final int fl_content = 2131231246;

  public static final int fl_course_container = 2131231247;

  public static final int fl_dialog = 2131231248;

  public static final int fl_diamond_count = 2131231249;

  public static final int fl_drainage = 2131231250;

  public static final int fl_edit_info = 2131231251;

  public static final int fl_envelope_lid = 2131231252;

  public static final int fl_focus_mode_expand = 2131231253;

  public static final int fl_focus_mode_pack_up = 2131231254;

  public static final int fl_forward_work = 2131231255;

  public static final int fl_fragment_container = 2131231256;

  public static final int fl_get_smscode = 2131231257;

  public static final int fl_girl = 2131231258;

  public static final int fl_input_phone = 2131231259;

  public static final int fl_lesson_cover = 2131231260;

  public static final int fl_level_test_grade = 2131231261;

  public static final int fl_message = 2131231262;

  public static final int fl_my_course_list = 2131231263;

  public static final int fl_phone_check_root = 2131231264;

  public static final int fl_pic_book = 2131231265;

  public static final int fl_preview_root = 2131231266;

  public static final int fl_progress_parent = 2131231267;

  public static final int fl_root = 2131231268;

  public static final int fl_root_container = 2131231269;

  public static final int fl_section = 2131231270;

  public static final int fl_section_content = 2131231271;

  public static final int fl_section_content_cover = 2131231272;

  public static final int fl_share_award = 2131231273;

  public static final int fl_share_award_count = 2131231274;

  public static final int fl_share_moment_and_award = 2131231275;

  public static final int fl_stu_course_container = 2131231276;

  public static final int fl_stu_lesson_container = 2131231277;

  public static final int fl_study_report = 2131231278;

  /**
   * fl_tab_course through fl_tab_mine (2131231279 to 2131231282) are adjacent. As with the
   * direction names, their order comes from spelling, so course, growth, home, mine need not match
   * any order used elsewhere.
   */
  public static final int fl_tab_course = 2131231279;

  public static final int fl_tab_growth = 2131231280;

  public static final int fl_tab_home = 2131231281;

  public static final int fl_tab_mine = 2131231282;

  public static final int fl_time_container = 2131231283;

  public static final int fl_title_bar = 2131231284;

  public static final int fl_tou_fang = 2131231285;

  public static final int fl_user_name = 2131231286;

  public static final int fl_video = 2131231287;

  public static final int fl_word = 2131231288;

  public static final int flip = 2131231289;

  public static final int floating = 2131231290;

  public static final int forever = 2131231291;

  public static final int fragment_container_view_tag = 2131231292;

  public static final int frameLayout = 2131231293;

  public static final int frameLayoutLessonBg = 2131231294;

  public static final int ghost_view = 2131231295;

  public static final int ghost_view_holder = 2131231296;

  public static final int glide_custom_view_target_tag = 2131231297;

  public static final int gone = 2131231298;

  public static final int graph = 2131231299;

  public static final int graph_wrap = 2131231300;

  public static final int gridView = 2131231301;

  public static final int group_divider = 2131231302;

  public static final int groups = 2131231303;

  /**
   * The guide_ fields run from guide_avatar_label (2131231304) to guide_team_info (2131231316).
   * logo_guide (2131231698) and the iv_guide_ fields are elsewhere, because the prefix decides
   * where a name sorts.
   */
  public static final int guide_avatar_label = 2131231304;

  public static final int guide_book_bg = 2131231305;

  public static final int guide_close = 2131231306;

  public static final int guide_info_content = 2131231307;

  public static final int guide_label = 2131231308;

  public static final int guide_lesson_card = 2131231309;

  public static final int guide_lesson_info = 2131231310;

  public static final int guide_lesson_report = 2131231311;

  public static final int guide_lesson_section = 2131231312;

  public static final int guide_report = 2131231313;

  public static final int guide_section_list = 2131231314;

  public static final int guide_teacher_avatar = 2131231315;

  public static final int guide_team_info = 2131231316;

  public static final int gvActivityAchieve = 2131231317;

  public static final int gvPersonalAchieve = 2131231318;

  public static final int gv_select_photo = 2131231319;

  public static final int h5ProgressLayout = 2131231320;

  public static final int hideable = 2131231321;

  public static final int home = 2131231322;

  public static final int homeAsUp = 2131231323;

  public static final int honorRequest = 2131231324;

  public static final int horizontal = 2131231325;

  public static final int hour = 2131231326;

  public static final int hpvProgress = 2131231327;

  public static final int icon = 2131231328;

  public static final int icon_frame = 2131231329;

  public static final int icon_group = 2131231330;

  public static final int ifRoom = 2131231331;

  public static final int ignore = 2131231332;

  public static final int ignoreRequest = 2131231333;

  public static final int ignore_state_sound_effect = 2131231334;

  public static final int ijk_seek = 2131231335;

  public static final int image = 2131231336;

  /**
   * imageView2 (2131231337), imageView3 (2131231338), imageView4 (2131231339) and imageView6
   * (2131231340) are consecutive although no imageView5 exists. imageView6 is imageView4 + 1, not
   * + 2, so the digit in the name cannot be used to compute the value.
   */
  public static final int imageView2 = 2131231337;

  public static final int imageView3 = 2131231338;

  public static final int imageView4 = 2131231339;

  public static final int imageView6 = 2131231340;

  public static final int immersion_fits_layout_overlap = 2131231341;

  public static final int immersion_navigation_bar_view = 2131231342;

  public static final int immersion_status_bar_view = 2131231343;

  public static final int info = 2131231344;

  public static final int invisible = 2131231345;

  public static final int italic = 2131231346;

  /**
   * itemView1 to itemView6 are 2131231347 to 2131231352, so itemViewN = 2131231346 + N. For
   * example, itemView4 is 2131231346 + 4 = 2131231350.
   */
  public static final int itemView1 = 2131231347;

  public static final int itemView2 = 2131231348;

  public static final int itemView3 = 2131231349;

  public static final int itemView4 = 2131231350;

  public static final int itemView5 = 2131231351;

  public static final int itemView6 = 2131231352;

  public static final int item_touch_helper_previous_elevation = 2131231353;

  /**
   * iv (2131231354) comes before every iv-prefixed name, because a shorter string sorts ahead of
   * its own extensions. The camelCase iv names then run from ivAccListBg (2131231355) to ivWork
   * (2131231469).
   */
  public static final int iv = 2131231354;

  public static final int ivAccListBg = 2131231355;

  public static final int ivAchieveFinish = 2131231356;

  public static final int ivAchieveIcon = 2131231357;

  public static final int ivAchieveLevel = 2131231358;

  public static final int ivActStatus = 2131231359;

  public static final int ivActivity = 2131231360;

  public static final int ivApng = 2131231361;

  public static final int ivAppIcon = 2131231362;

  public static final int ivAward = 2131231363;

  public static final int ivAwardIcon = 2131231364;

  /**
   * ivBG (2131231365) and ivBg (2131231369) differ only in case and are four apart, with ivBack,
   * ivBackToCurrent and ivBackground between them. Using one for the other reads a different
   * value.
   */
  public static final int ivBG = 2131231365;

  public static final int ivBack = 2131231366;

  public static final int ivBackToCurrent = 2131231367;

  public static final int ivBackground = 2131231368;

  public static final int ivBg = 2131231369;

  public static final int ivBobi = 2131231370;

  public static final int ivBoySelectedStatus = 2131231371;

  public static final int ivBuy = 2131231372;

  public static final int ivBuyLesson = 2131231373;

  public static final int ivCashBack = 2131231374;

  public static final int ivCertificateStatus = 2131231375;

  public static final int ivCheckWrongBg = 2131231376;

  public static final int ivCheckWrongLockStatus = 2131231377;

  public static final int ivChoiceWin1 = 2131231378;

  public static final int ivChoiceWin2 = 2131231379;

  public static final int ivClose = 2131231380;

  public static final int ivConsult = 2131231381;

  public static final int ivCountDown = 2131231382;

  public static final int ivCourseStatus = 2131231383;

  public static final int ivCover = 2131231384;

  public static final int ivDarkSelect = 2131231385;

  public static final int ivDiamond = 2131231386;

  public static final int ivDoAgain = 2131231387;

  public static final int ivEmpty = 2131231388;

  public static final int ivExpireDate = 2131231389;

  public static final int ivFirst = 2131231390;

  public static final int ivFirstImgStatus = 2131231391;

  public static final int ivGirlSelectedStatus = 2131231392;

  public static final int ivGoToKeyPointList = 2131231393;

  public static final int ivGot = 2131231394;

  public static final int ivH5Entrance = 2131231395;

  public static final int ivIcon = 2131231396;

  public static final int ivIndex = 2131231397;

  public static final int ivInnerCircle = 2131231398;

  public static final int ivInstruction = 2131231399;

  public static final int ivLastLevel = 2131231400;

  public static final int ivLearningReport = 2131231401;

  public static final int ivLeft = 2131231402;

  public static final int ivLeftSmall = 2131231403;

  public static final int ivLesson = 2131231404;

  public static final int ivLessonShopBack = 2131231405;

  public static final int ivLessonType = 2131231406;

  /**
   * ivLevel0 to ivLevel2 are 2131231407 to 2131231409, and ivLevelCurrent0 to ivLevelCurrent2 are
   * 2131231410 to 2131231412. Within each trio, adding the digit to the _0 value works:
   * ivLevelCurrent2 = 2131231410 + 2.
   */
  public static final int ivLevel0 = 2131231407;

  public static final int ivLevel1 = 2131231408;

  public static final int ivLevel2 = 2131231409;

  public static final int ivLevelCurrent0 = 2131231410;

  public static final int ivLevelCurrent1 = 2131231411;

  public static final int ivLevelCurrent2 = 2131231412;

  public static final int ivLevelTestStatus = 2131231413;

  public static final int ivLightSelect = 2131231414;

  public static final int ivLimited = 2131231415;

  public static final int ivLoading = 2131231416;

  public static final int ivLock = 2131231417;

  public static final int ivLogoPad = 2131231418;

  public static final int ivMail = 2131231419;

  public static final int ivMain = 2131231420;

  public static final int ivMengCeng = 2131231421;

  public static final int ivMicrophone = 2131231422;

  public static final int ivMvp = 2131231423;

  public static final int ivMvpBg = 2131231424;

  public static final int ivMyTeacher = 2131231425;

  public static final int ivNext = 2131231426;

  public static final int ivNextLevel = 2131231427;

  public static final int ivOuterCircle = 2131231428;

  public static final int ivPUBg = 2131231429;

  public static final int ivPUClockIn = 2131231430;

  public static final int ivPhonicsBg = 2131231431;

  public static final int ivPic = 2131231432;

  public static final int ivPlayAudio = 2131231433;

  public static final int ivPlayPause = 2131231434;

  public static final int ivPoint = 2131231435;

  /**
   * ivQRCode (2131231436) and ivQrCode (2131231437) are adjacent only because uppercase 'R' sorts
   * just before lowercase 'r' here. They are still two constants.
   */
  public static final int ivQRCode = 2131231436;

  public static final int ivQrCode = 2131231437;

  public static final int ivRedPoint = 2131231438;

  public static final int ivResultBg = 2131231439;

  public static final int ivRight = 2131231440;

  public static final int ivRightSmall = 2131231441;

  public static final int ivRule = 2131231442;

  public static final int ivSecondImgStatus = 2131231443;

  public static final int ivShadow = 2131231444;

  public static final int ivShare = 2131231445;

  public static final int ivShowAward = 2131231446;

  public static final int ivSpeaking = 2131231447;

  public static final int ivStartSinging = 2131231448;

  public static final int ivStatus = 2131231449;

  public static final int ivSub = 2131231450;

  public static final int ivSuccess = 2131231451;

  public static final int ivTag = 2131231452;

  public static final int ivTeam = 2131231453;

  public static final int ivTitle = 2131231454;

  public static final int ivTitle1 = 2131231455;

  public static final int ivTitle2 = 2131231456;

  public static final int ivTriangle = 2131231457;

  public static final int ivUnitTestBg = 2131231458;

  public static final int ivUnitTestLockStatus = 2131231459;

  public static final int ivUnitTestRootBg = 2131231460;

  public static final int ivUnlockAllLesson = 2131231461;

  public static final int ivUpdateTriangle = 2131231462;

  public static final int ivUserAvatar = 2131231463;

  public static final int ivUserContentContainerBg = 2131231464;

  public static final int ivValidity = 2131231465;

  public static final int ivVideoBack = 2131231466;

  public static final int ivVideoMute = 2131231467;

  public static final int ivWord = 2131231468;

  public static final int ivWork = 2131231469;

  /**
   * The iv_ fields start at iv_acc_level_img (2131231470) and run to iv_word_icon (2131231601).
   * Every camelCase iv name sorts ahead of them, because '_' is higher than any uppercase letter.
   */
  public static final int iv_acc_level_img = 2131231470;

  public static final int iv_achieve_cover = 2131231471;

  public static final int iv_achieve_forward = 2131231472;

  public static final int iv_activity = 2131231473;

  public static final int iv_ad = 2131231474;

  public static final int iv_ai_measuring_distance_close = 2131231475;

  public static final int iv_ai_measuring_distance_open = 2131231476;

  public static final int iv_award = 2131231477;

  public static final int iv_award_pic = 2131231478;

  public static final int iv_back = 2131231479;

  public static final int iv_background = 2131231480;

  public static final int iv_bg = 2131231481;

  public static final int iv_bg_lock = 2131231482;

  public static final int iv_blur_background = 2131231483;

  public static final int iv_camera = 2131231484;

  public static final int iv_cancel = 2131231485;

  public static final int iv_certificate = 2131231486;

  public static final int iv_change_time_bg = 2131231487;

  public static final int iv_clock_in_activity = 2131231488;

  public static final int iv_clock_in_award = 2131231489;

  public static final int iv_close = 2131231490;

  public static final int iv_complain = 2131231491;

  public static final int iv_content = 2131231492;

  public static final int iv_counselor = 2131231493;

  public static final int iv_coupon = 2131231494;

  public static final int iv_coupon_more = 2131231495;

  public static final int iv_course_background = 2131231496;

  public static final int iv_course_book_bg = 2131231497;

  public static final int iv_course_cover = 2131231498;

  public static final int iv_course_market = 2131231499;

  public static final int iv_course_new_badge = 2131231500;

  public static final int iv_current = 2131231501;

  public static final int iv_device_pic = 2131231502;

  public static final int iv_diamond_market = 2131231503;

  public static final int iv_dim = 2131231504;

  public static final int iv_diploma = 2131231505;

  public static final int iv_drainage = 2131231506;

  public static final int iv_drawer_close = 2131231507;

  public static final int iv_empty = 2131231508;

  public static final int iv_envelope_front = 2131231509;

  public static final int iv_envelope_seal = 2131231510;

  public static final int iv_extreme_mode_close = 2131231511;

  public static final int iv_extreme_mode_open = 2131231512;

  public static final int iv_finished = 2131231513;

  public static final int iv_float_ad = 2131231514;

  public static final int iv_forward_arrow = 2131231515;

  /**
   * iv_guide_1 to iv_guide_3 are 2131231516 to 2131231518, so iv_guide_n = 2131231515 + n.
   */
  public static final int iv_guide_1 = 2131231516;

  public static final int iv_guide_2 = 2131231517;

  public static final int iv_guide_3 = 2131231518;

  public static final int iv_hang_up_phone = 2131231519;

  public static final int iv_head_picture = 2131231520;

  public static final int iv_header = 2131231521;

  public static final int iv_header_bg = 2131231522;

  public static final int iv_icon_course = 2131231523;

  public static final int iv_icon_growth = 2131231524;

  public static final int iv_icon_growth_overlay = 2131231525;

  public static final int iv_icon_home = 2131231526;

  public static final int iv_icon_mine = 2131231527;

  public static final int iv_label = 2131231528;

  public static final int iv_lesson_cover = 2131231529;

  public static final int iv_lesson_description_expand = 2131231530;

  public static final int iv_lesson_pic = 2131231531;

  public static final int iv_level_icon = 2131231532;

  public static final int iv_level_test_icon = 2131231533;

  public static final int iv_level_test_status = 2131231534;

  public static final int iv_lid_close = 2131231535;

  public static final int iv_lid_open = 2131231536;

  public static final int iv_line_connected = 2131231537;

  public static final int iv_loading = 2131231538;

  public static final int iv_lock = 2131231539;

  public static final int iv_logo = 2131231540;

  public static final int iv_mail_cancel = 2131231541;

  public static final int iv_mail_text = 2131231542;

  public static final int iv_message = 2131231543;

  public static final int iv_message_cover = 2131231544;

  public static final int iv_microphone = 2131231545;

  public static final int iv_more = 2131231546;

  public static final int iv_mvp = 2131231547;

  public static final int iv_my_course_list = 2131231548;

  public static final int iv_nav_back = 2131231549;

  public static final int iv_new_achieve = 2131231550;

  public static final int iv_new_achieve_award = 2131231551;

  public static final int iv_new_course_animator = 2131231552;

  public static final int iv_new_course_label = 2131231553;

  public static final int iv_new_course_shinning = 2131231554;

  public static final int iv_pic = 2131231555;

  public static final int iv_pic_book_finished = 2131231556;

  public static final int iv_plan_icon = 2131231557;

  public static final int iv_point = 2131231558;

  public static final int iv_progress_head = 2131231559;

  public static final int iv_qr_code = 2131231560;

  public static final int iv_recommend = 2131231561;

  public static final int iv_report_status = 2131231562;

  public static final int iv_save = 2131231563;

  public static final int iv_section_content_cover = 2131231564;

  public static final int iv_section_cover = 2131231565;

  public static final int iv_section_finished = 2131231566;

  public static final int iv_section_icon = 2131231567;

  public static final int iv_section_locked = 2131231568;

  public static final int iv_section_placeholder = 2131231569;

  public static final int iv_select = 2131231570;

  public static final int iv_settings = 2131231571;

  public static final int iv_share = 2131231572;

  public static final int iv_share_background = 2131231573;

  public static final int iv_share_friends = 2131231574;

  public static final int iv_share_local_save = 2131231575;

  public static final int iv_share_moments = 2131231576;

  public static final int iv_share_news = 2131231577;

  public static final int iv_share_wechat = 2131231578;

  public static final int iv_show_mail = 2131231579;

  public static final int iv_take_photo = 2131231580;

  public static final int iv_take_photo_tip = 2131231581;

  public static final int iv_teacher_avatar = 2131231582;

  public static final int iv_teacher_call_status = 2131231583;

  public static final int iv_teacher_head_pic = 2131231584;

  public static final int iv_teacher_icon = 2131231585;

  public static final int iv_team_more = 2131231586;

  public static final int iv_team_user_avatar = 2131231587;

  public static final int iv_time_icon = 2131231588;

  public static final int iv_title_bar_action_first = 2131231589;

  public static final int iv_title_bar_nav_back = 2131231590;

  public static final int iv_title_icon = 2131231591;

  public static final int iv_to_live_room = 2131231592;

  public static final int iv_tou_fang = 2131231593;

  public static final int iv_trumpet = 2131231594;

  public static final int iv_update_point = 2131231595;

  public static final int iv_user_avatar = 2131231596;

  public static final int iv_video_finished = 2131231597;

  public static final int iv_video_label = 2131231598;

  public static final int iv_word_cover = 2131231599;

  public static final int iv_word_finished = 2131231600;

  public static final int iv_word_icon = 2131231601;

  public static final int jumpToEnd = 2131231602;

  public static final int jumpToStart = 2131231603;

  public static final int key_point_recycler_view = 2131231604;

  public static final int kpcProgress = 2131231605;

  public static final int labeled = 2131231606;

  public static final int largeLabel = 2131231607;

  public static final int layout = 2131231608;

  public static final int left = 2131231609;

  public static final int lesson_abstract_info_root = 2131231610;

  public static final int line = 2131231611;

  /**
   * line01 to line04 are 2131231612 to 2131231615, then line1 is 2131231616 and line3 is
   * 2131231617, with no line2. line1 and line01 are not the same constant, and line3 is line1 + 1.
   */
  public static final int line01 = 2131231612;

  public static final int line02 = 2131231613;

  public static final int line03 = 2131231614;

  public static final int line04 = 2131231615;

  public static final int line1 = 2131231616;

  public static final int line3 = 2131231617;

  public static final int linear = 2131231618;

  public static final int listMode = 2131231619;

  public static final int list_item = 2131231620;

  public static final int listview = 2131231621;

  public static final int liveDiamondLayout = 2131231622;

  public static final int liveEndView = 2131231623;

  public static final int liveFocusTools = 2131231624;

  public static final int liveRoomLayout = 2131231625;

  public static final int llAudition = 2131231626;

  public static final int llAwardInfo = 2131231627;

  public static final int llBaseView = 2131231628;

  public static final int llBirthday = 2131231629;

  public static final int llBottomBar = 2131231630;

  public static final int llCnName = 2131231631;

  public static final int llContact = 2131231632;

  public static final int llContainer = 2131231633;

  public static final int llContent = 2131231634;

  public static final int llDebug = 2131231635;

  public static final int llEnName = 2131231636;

  public static final int llFocusStudents = 2131231637;

  public static final int llGender = 2131231638;

  public static final int llName = 2131231639;

  public static final int llNoValue = 2131231640;

  public static final int llOurHost = 2131231641;

  public static final int llPlayEnd = 2131231642;

  public static final int llPoints = 2131231643;

  public static final int llPolicy = 2131231644;

  public static final int llProgress = 2131231645;

  public static final int llRoot = 2131231646;

  public static final int llServiceContent = 2131231647;

  public static final int llStudents = 2131231648;

  public static final int llTools = 2131231649;

  public static final int llToolsPhone = 2131231650;

  public static final int llUpdateVersion = 2131231651;

  public static final int llUserBirthday = 2131231652;

  public static final int llUserGender = 2131231653;

  public static final int llUserInfo = 2131231654;

  public static final int llWebError = 2131231655;

  public static final int ll_about_me = 2131231656;

  public static final int ll_award_num = 2131231657;

  public static final int ll_torsanor = 2131231658;

  public static final int ll_bottom = 2131231659;

  public static final int ll_camera_check_result = 2131231660;

  public static final int ll_cardView_bg = 2131231661;

  public static final int ll_close_ai_measuring_distance = 2131231662;

  public static final int ll_close_extreme_mode = 2131231663;

  public static final int ll_content = 2131231664;

  public static final int ll_dns_address = 2131231665;

  public static final int ll_dots = 2131231666;

  public static final int ll_duration_usage_reminder = 2131231667;

  public static final int ll_exist_options = 2131231668;

  public static final int ll_expand = 2131231669;

  public static final int ll_eye_care = 2131231670;

  public static final int ll_father_view = 2131231671;

  public static final int ll_gallery_outer = 2131231672;

  public static final int ll_line_options = 2131231673;

  public static final int ll_microphone_check_result = 2131231674;

  public static final int ll_more_info = 2131231675;

  public static final int ll_no_data = 2131231676;

  public static final int ll_no_lesson = 2131231677;

  public static final int ll_open_ai_measuring_distance = 2131231678;

  public static final int ll_open_extreme_mode = 2131231679;

  public static final int ll_option_container = 2131231680;

  public static final int ll_progress = 2131231681;

  public static final int ll_save = 2131231682;

  public static final int ll_section_middle_container = 2131231683;

  public static final int ll_share = 2131231684;

  public static final int ll_share_wxpy = 2131231685;

  public static final int ll_share_wxpyq = 2131231686;

  public static final int ll_title_1 = 2131231687;

  public static final int ll_title_2 = 2131231688;

  public static final int ll_to_live_room = 2131231689;

  public static final int ll_top_father_view = 2131231690;

  public static final int ll_trumpet_check_result = 2131231691;

  public static final int ll_two_button = 2131231692;

  public static final int load_more_load_end_view = 2131231693;

  public static final int load_more_load_fail_view = 2131231694;

  public static final int load_more_loading_view = 2131231695;

  public static final int loading_progress = 2131231696;

  public static final int loading_text = 2131231697;

  public static final int logo_guide = 2131231698;

  public static final int lrcFirst = 2131231699;

  public static final int lrcSecond = 2131231700;

  /**
   * lsvStudent1 to lsvStudent4 are 2131231701 to 2131231704, so lsvStudentN = 2131231700 + N.
   */
  public static final int lsvStudent1 = 2131231701;

  public static final int lsvStudent2 = 2131231702;

  public static final int lsvStudent3 = 2131231703;

  public static final int lsvStudent4 = 2131231704;

  public static final int ltvTeacher = 2131231705;

  public static final int masked = 2131231706;

  public static final int media_actions = 2131231707;

  public static final int message = 2131231708;

  public static final int middle = 2131231709;

  public static final int middle_view = 2131231710;

  public static final int min = 2131231711;

  public static final int mini = 2131231712;

  public static final int mline = 2131231713;

  public static final int month = 2131231714;

  public static final int month_grid = 2131231715;

  public static final int month_navigation_bar = 2131231716;

  public static final int month_navigation_fragment_toggle = 2131231717;

  public static final int month_navigation_next = 2131231718;

  public static final int month_navigation_previous = 2131231719;

  public static final int month_title = 2131231720;

  public static final int motion_base = 2131231721;

  public static final int mpv_loading_progress = 2131231722;

  public static final int msvCover = 2131231723;

  public static final int msvUserAvatar = 2131231724;

  public static final int msvUserIcon = 2131231725;

  /**
   * The mtrl_ fields run from mtrl_calendar_day_selector_frame (2131231726) to
   * mtrl_picker_title_text (2131231746), 21 adjacent values. Any other name starting with "mtrl_"
   * would have to sit inside this run to keep them together.
   */
  public static final int mtrl_calendar_day_selector_frame = 2131231726;

  public static final int mtrl_calendar_days_of_week = 2131231727;

  public static final int mtrl_calendar_frame = 2131231728;

  public static final int mtrl_calendar_main_pane = 2131231729;

  public static final int mtrl_calendar_months = 2131231730;

  public static final int mtrl_calendar_selection_frame = 2131231731;

  public static final int mtrl_calendar_text_input_frame = 2131231732;

  public static final int mtrl_calendar_year_selector_frame = 2131231733;

  public static final int mtrl_card_checked_layer_id = 2131231734;

  public static final int mtrl_child_content_container = 2131231735;

  public static final int mtrl_internal_children_alpha_tag = 2131231736;

  public static final int mtrl_motion_snapshot_view = 2131231737;

  public static final int mtrl_picker_fullscreen = 2131231738;

  public static final int mtrl_picker_header = 2131231739;

  public static final int mtrl_picker_header_selection_text = 2131231740;

  public static final int mtrl_picker_header_title_and_selection = 2131231741;

  public static final int mtrl_picker_header_toggle = 2131231742;

  public static final int mtrl_picker_text_input_date = 2131231743;

  public static final int mtrl_picker_text_input_range_end = 2131231744;

  public static final int mtrl_picker_text_input_range_start = 2131231745;

  public static final int mtrl_picker_title_text = 2131231746;

  public static final int multiply = 2131231747;

  public static final int navigation_header_container = 2131231748;

  public static final int nested_scroll_view = 2131231749;

  public static final int never = 2131231750;

  public static final int newCircleProgressView = 2131231751;

  /**
   * ngk_time_item_one (2131231752), ngk_time_item_three (2131231753) and ngk_time_item_two
   * (2131231754) sort by word, so three comes before two. An index 0, 1, 2 matching one, two,
   * three does not map to base + index.
   */
  public static final int ngk_time_item_one = 2131231752;

  public static final int ngk_time_item_three = 2131231753;

  public static final int ngk_time_item_two = 2131231754;

  public static final int noScroll = 2131231755;

  public static final int no_network = 2131231756;

  public static final int none = 2131231757;

  public static final int normal = 2131231758;

  public static final int notification_background = 2131231759;

  public static final int notification_main_column = 2131231760;

  public static final int notification_main_column_container = 2131231761;

  public static final int nsvContainer = 2131231762;

  public static final int nsv_option_container = 2131231763;

  public static final int nsv_remark = 2131231764;

  public static final int nsv_top_content = 2131231765;

  public static final int off = 2131231766;

  public static final int on = 2131231767;

  public static final int one = 2131231768;

  /**
   * options1 to options3 are 2131231769 to 2131231771, and optionspicker is 2131231772. optionsN =
   * 2131231768 + N for N from 1 to 3.
   */
  public static final int options1 = 2131231769;

  public static final int options2 = 2131231770;

  public static final int options3 = 2131231771;

  public static final int optionspicker = 2131231772;

  public static final int outline = 2131231773;

  public static final int outmost_container = 2131231774;

  public static final int oval = 2131231775;

  public static final int packed = 2131231776;

  public static final int pad = 2131231777;

  public static final int pager_indicator = 2131231778;

  public static final int parallax = 2131231779;

  public static final int parent = 2131231780;

  public static final int parentPanel = 2131231781;

  public static final int parentRelative = 2131231782;

  public static final int parent_matrix = 2131231783;

  public static final int password_toggle = 2131231784;

  public static final int path = 2131231785;

  public static final int pathRelative = 2131231786;

  public static final int pbFirst = 2131231787;

  public static final int pbSecond = 2131231788;

  public static final int pbWebProgress = 2131231789;

  public static final int pb_section_loading = 2131231790;

  public static final int pcvPlayerView = 2131231791;

  public static final int peekHeight = 2131231792;

  public static final int percent = 2131231793;

  public static final int phone = 2131231794;

  public static final int pin = 2131231795;

  public static final int pivTimeLimited = 2131231796;

  public static final int position = 2131231797;

  public static final int postLayout = 2131231798;

  public static final int prb = 2131231799;

  public static final int prbCompose = 2131231800;

  public static final int prbFirst = 2131231801;

  public static final int prbMiddle = 2131231802;

  public static final int prbSecond = 2131231803;

  public static final int prbSinging = 2131231804;

  public static final int progress = 2131231805;

  public static final int progressBar = 2131231806;

  public static final int progressBarAudio = 2131231807;

  public static final int progress_circular = 2131231808;

  public static final int progress_horizontal = 2131231809;

  public static final int progressbar = 2131231810;

  public static final int radio = 2131231811;

  public static final int ratio = 2131231812;

  public static final int ratio_of_equality = 2131231813;

  public static final int rect = 2131231814;

  public static final int rectangles = 2131231815;

  public static final int recyclerViewXKB = 2131231816;

  public static final int recyclerView_level = 2131231817;

  public static final int recyclerView_nasa = 2131231818;

  public static final int recyclerView_ngk = 2131231819;

  public static final int recycler_view = 2131231820;

  public static final int recycler_view_start_time = 2131231821;

  public static final int refreshLayout = 2131231822;

  public static final int refreshLayoutH = 2131231823;

  public static final int reverseSawtooth = 2131231824;

  public static final int right = 2131231825;

  public static final int right_icon = 2131231826;

  public static final int right_side = 2131231827;

  public static final int rivKeyPointCardSrc = 2131231828;

  public static final int rl = 2131231829;

  public static final int rlAchieveIcon = 2131231830;

  public static final int rlBase = 2131231831;

  public static final int rlBaseView = 2131231832;

  public static final int rlBottomView = 2131231833;

  public static final int rlChangeLevel = 2131231834;

  public static final int rlContainer = 2131231835;

  public static final int rlContent = 2131231836;

  public static final int rlIcon = 2131231837;

  public static final int rlLeftView = 2131231838;

  /**
   * rlLevel0 to rlLevel2 are 2131231839 to 2131231841, and rlLevelAndTime follows at 2131231842.
   * The digits sort before 'A', so the indexed trio stays together.
   */
  public static final int rlLevel0 = 2131231839;

  public static final int rlLevel1 = 2131231840;

  public static final int rlLevel2 = 2131231841;

  public static final int rlLevelAndTime = 2131231842;

  public static final int rlMailContainer = 2131231843;

  public static final int rlMainView = 2131231844;

  public static final int rlPTTestBg = 2131231845;

  public static final int rlPhonicsItemView = 2131231846;

  public static final int rlPlayback = 2131231847;

  public static final int rlPlaybackBase = 2131231848;

  public static final int rlPreview = 2131231849;

  public static final int rlProgress = 2131231850;

  public static final int rlPuItemView = 2131231851;

  public static final int rlRoot = 2131231852;

  public static final int rlSVGAImageView = 2131231853;

  public static final int rlShowAward = 2131231854;

  public static final int rlTitle = 2131231855;

  public static final int rlTopImg = 2131231856;

  public static final int rlUpdate = 2131231857;

  public static final int rlWork = 2131231858;

  public static final int rl_award_num = 2131231859;

  public static final int rl_bottom = 2131231860;

  public static final int rl_boy = 2131231861;

  public static final int rl_cancle_torsanor = 2131231862;

  public static final int rl_description = 2131231863;

  public static final int rl_down = 2131231864;

  public static final int rl_girl = 2131231865;

  public static final int rl_goto_Main = 2131231866;

  public static final int rl_topview = 2131231867;

  public static final int rl_tvs = 2131231868;

  public static final int rl_two_btn = 2131231869;

  /**
   * rl_type_1 to rl_type_3 are 2131231870 to 2131231872. The matching tv_type_ and view_type_
   * lines trios sit elsewhere, so each trio needs its own base.
   */
  public static final int rl_type_1 = 2131231870;

  public static final int rl_type_2 = 2131231871;

  public static final int rl_type_3 = 2131231872;

  public static final int rl_waite = 2131231873;

  public static final int rl_webview = 2131231874;

  public static final int root = 2131231875;

  public static final int root_container = 2131231876;

  public static final int round = 2131231877;

  public static final int rounded = 2131231878;

  public static final int row_index_key = 2131231879;

  public static final int rrl_image = 2131231880;

  public static final int rvActivityList = 2131231881;

  public static final int rvBackground = 2131231882;

  public static final int rvHotCourse = 2131231883;

  public static final int rvIntroduce = 2131231884;

  public static final int rvLessonList = 2131231885;

  public static final int rvLevel = 2131231886;

  public static final int rvLineList = 2131231887;

  public static final int rvList = 2131231888;

  public static final int rvProgressList = 2131231889;

  public static final int rvRecommendCourse = 2131231890;

  public static final int rvTimeLimited = 2131231891;

  public static final int rvUnitList = 2131231892;

  public static final int rv_course_lesson = 2131231893;

  public static final int rv_float_ad = 2131231894;

  public static final int rv_lesson_list = 2131231895;

  public static final int rv_lesson_section = 2131231896;

  public static final int rv_level = 2131231897;

  public static final int rv_message = 2131231898;

  public static final int rv_my_achieve = 2131231899;

  public static final int rv_options = 2131231900;

  public static final int rv_section_bar = 2131231901;

  public static final int rv_stu_course_list = 2131231902;

  public static final int rv_team_members = 2131231903;

  public static final int rv_topbar = 2131231904;

  /**
   * sDebug through sReleaseServer (2131231905 to 2131231910) begin with a lowercase 's' followed
   * by an uppercase letter. That places them ahead of save_non_transition_alpha (2131231911),
   * since uppercase letters sort below 'a'.
   */
  public static final int sDebug = 2131231905;

  public static final int sDebugServer = 2131231906;

  public static final int sDevServer = 2131231907;

  public static final int sLog = 2131231908;

  public static final int sPreServer = 2131231909;

  public static final int sReleaseServer = 2131231910;

  public static final int save_non_transition_alpha = 2131231911;

  public static final int save_overlay_view = 2131231912;

  public static final int sawtooth = 2131231913;

  /**
   * scale (2131231914), scale_110 (2131231915) and scale_120 (2131231916) are adjacent. The
   * capitalised Scale near the top of the class is 2131230866 and is not part of this run.
   */
  public static final int scale = 2131231914;

  public static final int scale_110 = 2131231915;

  public static final int scale_120 = 2131231916;

  public static final int screen = 2131231917;

  public static final int scroll = 2131231918;

  public static final int scrollIndicatorDown = 2131231919;

  public static final int scrollIndicatorUp = 2131231920;

  public static final int scrollView = 2131231921;

  public static final int scrollable = 2131231922;

  public static final int search_badge = 2131231923;

  public static final int search_bar = 2131231924;

  public static final int search_button = 2131231925;

  public static final int search_close_btn = 2131231926;

  public static final int search_edit_frame = 2131231927;

  public static final int search_go_btn = 2131231928;

  public static final int search_mag_icon = 2131231929;

  public static final int search_plate = 2131231930;

  public static final int search_src_text = 2131231931;

  public static final int search_voice_btn = 2131231932;

  public static final int second = 2131231933;

  public static final int section_progress = 2131231934;

  public static final int seekbar = 2131231935;

  public static final int seekbar_value = 2131231936;

  public static final int select_dialog_listview = 2131231937;

  public static final int selected = 2131231938;

  /**
   * The next 25 fields, from 2131231939 to 2131231963, share one long prefix and run without a
   * break. shanyan_view_privace_cancel and shanyan_view_privacy_checkbox sit next to each other
   * because "privace" sorts before "privacy".
   */
  public static final int shanyan_view_authority_finish = 2131231939;

  public static final int shanyan_view_baseweb_webview = 2131231940;

  public static final int shanyan_view_bt_one_key_login = 2131231941;

  public static final int shanyan_view_identify_tv = 2131231942;

  public static final int shanyan_view_loading = 2131231943;

  public static final int shanyan_view_loading_parent = 2131231944;

  public static final int shanyan_view_log_image = 2131231945;

  public static final int shanyan_view_login_boby = 2131231946;

  public static final int shanyan_view_login_layout = 2131231947;

  public static final int shanyan_view_navigationbar_back = 2131231948;

  public static final int shanyan_view_navigationbar_back_root = 2131231949;

  public static final int shanyan_view_navigationbar_include = 2131231950;

  public static final int shanyan_view_navigationbar_title = 2131231951;

  public static final int shanyan_view_onkeylogin_loading = 2131231952;

  public static final int shanyan_view_privace_cancel = 2131231953;

  public static final int shanyan_view_privacy_checkbox = 2131231954;

  public static final int shanyan_view_privacy_checkbox_rootlayout = 2131231955;

  public static final int shanyan_view_privacy_ensure = 2131231956;

  public static final int shanyan_view_privacy_include = 2131231957;

  public static final int shanyan_view_privacy_layout = 2131231958;

  public static final int shanyan_view_privacy_text = 2131231959;

  public static final int shanyan_view_shanyan_navigationbar_root = 2131231960;

  public static final int shanyan_view_shanyan_privacy_rootlayout = 2131231961;

  public static final int shanyan_view_slogan = 2131231962;

  public static final int shanyan_view_tv_per_code = 2131231963;

  public static final int shortcut = 2131231964;

  public static final int showCustom = 2131231965;

  public static final int showHome = 2131231966;

  public static final int showTitle = 2131231967;

  public static final int sin = 2131231968;

  public static final int siv_teacher_head_pic_background = 2131231969;

  public static final int skipCollapsed = 2131231970;

  public static final int slide = 2131231971;

  public static final int smallLabel = 2131231972;

  public static final int snackbar_action = 2131231973;

  public static final int snackbar_text = 2131231974;

  public static final int snap = 2131231975;

  public static final int snapMargins = 2131231976;

  public static final int sound_effect = 2131231977;

  public static final int space = 2131231978;

  public static final int spaceBottom = 2131231979;

  public static final int spaceLeft = 2131231980;

  public static final int spaceRight = 2131231981;

  public static final int spacer = 2131231982;

  public static final int spacingWidth = 2131231983;

  public static final int spacingWidthUniform = 2131231984;

  public static final int spherical_view = 2131231985;

  public static final int spinner = 2131231986;

  public static final int spline = 2131231987;

  public static final int split_action_bar = 2131231988;

  public static final int spread = 2131231989;

  public static final int spread_inside = 2131231990;

  public static final int square = 2131231991;

  public static final int src_atop = 2131231992;

  public static final int src_in = 2131231993;

  public static final int src_over = 2131231994;

  public static final int srl_classics_arrow = 2131231995;

  public static final int srl_classics_center = 2131231996;

  public static final int srl_classics_progress = 2131231997;

  public static final int srl_classics_title = 2131231998;

  public static final int srl_classics_update = 2131231999;

  public static final int standard = 2131232000;

  public static final int start = 2131232001;

  public static final int startHorizontal = 2131232002;

  public static final int startVertical = 2131232003;

  public static final int state_layout = 2131232004;

  public static final int staticLayout = 2131232005;

  public static final int staticPostLayout = 2131232006;

  public static final int status_bar_latest_event_content = 2131232007;

  public static final int stop = 2131232008;

  public static final int stretch = 2131232009;

  /**
   * studentFocusView1 to studentFocusView3 are 2131232010 to 2131232012, so studentFocusViewN =
   * 2131232009 + N.
   */
  public static final int studentFocusView1 = 2131232010;

  public static final int studentFocusView2 = 2131232011;

  public static final int studentFocusView3 = 2131232012;

  public static final int stvAboutUs = 2131232013;

  public static final int stvCn = 2131232014;

  public static final int stvCoupon = 2131232015;

  public static final int stvEn = 2131232016;

  public static final int stvHelp = 2131232017;

  public static final int stvLogistics = 2131232018;

  public static final int stvSysSetting = 2131232019;

  public static final int submenuarrow = 2131232020;

  public static final int submit_area = 2131232021;

  /**
   * surface_view is 2131232022. svRoot (2131232023) and sv_root (2131232024) are a camelCase and
   * underscore pair with separate values.
   */
  public static final int surface_view = 2131232022;

  public static final int svRoot = 2131232023;

  public static final int sv_root = 2131232024;

  public static final int svgImageView = 2131232025;

  public static final int svgaAchieve = 2131232026;

  public static final int svgaFocusTrans = 2131232027;

  public static final int svgaViewAward3 = 2131232028;

  public static final int svgaViewLoading = 2131232029;

  public static final int switchWidget = 2131232030;

  public static final int swv_sound = 2131232031;

  /**
   * The sx_ fields, from sx_ai_measuring_distance (2131232032) to sx_eye_care (2131232035), have
   * names that match the ll_open_, ll_close_ and tv_ fields elsewhere, but their values are not
   * related to those by any fixed offset.
   */
  public static final int sx_ai_measuring_distance = 2131232032;

  public static final int sx_duration_usage_reminder = 2131232033;

  public static final int sx_extreme_mode = 2131232034;

  public static final int sx_eye_care = 2131232035;

  public static final int tabMode = 2131232036;

  /**
   * The tag_ fields run from tag_accessibility_actions (2131232037) to tag_unhandled_key_listeners
   * (2131232044). Each is a separate int, and like every field here it has no meaning beyond being
   * distinct.
   */
  public static final int tag_accessibility_actions = 2131232037;

  public static final int tag_accessibility_clickable_spans = 2131232038;

  public static final int tag_accessibility_heading = 2131232039;

  public static final int tag_accessibility_pane_title = 2131232040;

  public static final int tag_screen_reader_focusable = 2131232041;

  public static final int tag_transition_group = 2131232042;

  public static final int tag_unhandled_key_event_manager = 2131232043;

  public static final int tag_unhandled_key_listeners = 2131232044;

  /**
   * teamInfo_1 to teamInfo_3 are 2131232045 to 2131232047, so teamInfo_n = 2131232044 + n.
   */
  public static final int teamInfo_1 = 2131232045;

  public static final int teamInfo_2 = 2131232046;

  public static final int teamInfo_3 = 2131232047;

  public static final int test_checkbox_android_button_tint = 2131232048;

  public static final int test_checkbox_app_button_tint = 2131232049;

  public static final int test_radiobutton_android_button_tint = 2131232050;

  public static final int test_radiobutton_app_button_tint = 2131232051;

  public static final int text = 2131232052;

  public static final int text2 = 2131232053;

  public static final int textEnd = 2131232054;

  public static final int textSpacerNoButtons = 2131232055;

  public static final int textSpacerNoTitle = 2131232056;

  public static final int textStart = 2131232057;

  /**
   * textView14 (2131232058), textView15 (2131232059), textView17 (2131232060) and textView2
   * (2131232061) sort as strings. textView2 comes last because "2" sorts after "17".
   */
  public static final int textView14 = 2131232058;

  public static final int textView15 = 2131232059;

  public static final int textView17 = 2131232060;

  public static final int textView2 = 2131232061;

  public static final int text_input_end_icon = 2131232062;

  public static final int text_input_start_icon = 2131232063;

  public static final int textinput_counter = 2131232064;

  public static final int textinput_error = 2131232065;

  public static final int textinput_helper_text = 2131232066;

  public static final int textinput_placeholder = 2131232067;

  public static final int textinput_prefix_text = 2131232068;

  public static final int textinput_suffix_text = 2131232069;

  public static final int texture_view = 2131232070;

  public static final int time = 2131232071;

  public static final int timepicker = 2131232072;

  public static final int title = 2131232073;

  public static final int titleBar = 2131232074;

  public static final int titleDividerNoCustom = 2131232075;

  public static final int title_template = 2131232076;

  public static final int toggle = 2131232077;

  public static final int toolbar = 2131232078;

  public static final int toolsViewPad = 2131232079;

  public static final int toolsViewPhone = 2131232080;

  public static final int top = 2131232081;

  public static final int topPanel = 2131232082;

  public static final int touch_outside = 2131232083;

  public static final int transitionToEnd = 2131232084;

  public static final int transitionToStart = 2131232085;

  public static final int transition_current_scene = 2131232086;

  public static final int transition_layout_save = 2131232087;

  public static final int transition_position = 2131232088;

  public static final int transition_scene_layoutid_cache = 2131232089;

  public static final int transition_transform = 2131232090;

  public static final int triangle = 2131232091;

  public static final int tv = 2131232092;

  /**
   * The camelCase tv fields run from tvAbout (2131232093) to tvYinsi (2131232221), and the tv_
   * fields follow from tv_1 (2131232222) to tv_yes (2131232428). That makes 129 and 207 fields,
   * from subtracting the end values.
   */
  public static final int tvAbout = 2131232093;

  public static final int tvAchieveCount = 2131232094;

  public static final int tvAchieveDesc = 2131232095;

  public static final int tvAchieveName = 2131232096;

  public static final int tvAchievePoint = 2131232097;

  public static final int tvAchieveShareContent = 2131232098;

  public static final int tvAchieveTitle = 2131232099;

  public static final int tvActivityBubble = 2131232100;

  public static final int tvActivityTitle = 2131232101;

  public static final int tvAward = 2131232102;

  public static final int tvAwardGot = 2131232103;

  public static final int tvAwardName = 2131232104;

  public static final int tvBarSub = 2131232105;

  public static final int tvBarTrack = 2131232106;

  public static final int tvBirthday = 2131232107;

  public static final int tvBuyLesson = 2131232108;

  public static final int tvBuyNumber = 2131232109;

  public static final int tvCalcView = 2131232110;

  public static final int tvCancel = 2131232111;

  public static final int tvCardView2Title = 2131232112;

  public static final int tvCardViewTitle = 2131232113;

  public static final int tvChangeTime = 2131232114;

  public static final int tvCheck = 2131232115;

  public static final int tvClassOver = 2131232116;

  public static final int tvClose = 2131232117;

  public static final int tvConfirm = 2131232118;

  /**
   * tvCourseCNName (2131232119) and tvCourseCnName (2131232120) are adjacent and differ only in
   * the case of one letter, so each call site must use the spelling it means.
   */
  public static final int tvCourseCNName = 2131232119;

  public static final int tvCourseCnName = 2131232120;

  public static final int tvCourseDesc = 2131232121;

  public static final int tvCourseName = 2131232122;

  public static final int tvCourseSingle = 2131232123;

  public static final int tvCourseStartTime = 2131232124;

  public static final int tvCourseTitle = 2131232125;

  public static final int tvDebug = 2131232126;

  public static final int tvDebugInfo = 2131232127;

  public static final int tvDebugWeb = 2131232128;

  public static final int tvDetail = 2131232129;

  public static final int tvDiamond = 2131232130;

  public static final int tvDiamondNum = 2131232131;

  public static final int tvDiamondTotalCount = 2131232132;

  public static final int tvEnter = 2131232133;

  public static final int tvFindBubble = 2131232134;

  public static final int tvFirstLessonName = 2131232135;

  public static final int tvFirstLessonStartTime = 2131232136;

  public static final int tvFirstSingleClass = 2131232137;

  public static final int tvFocusName = 2131232138;

  public static final int tvGender = 2131232139;

  public static final int tvGetAward = 2131232140;

  public static final int tvGoToWifiSetting = 2131232141;

  public static final int tvHostUrl = 2131232142;

  public static final int tvIntroduce = 2131232143;

  public static final int tvKeyPointCardCnName = 2131232144;

  public static final int tvLessonNum = 2131232145;

  /**
   * tvLevel is 2131232146 and tvLevel0 to tvLevel2 are 2131232147 to 2131232149. The digit trio
   * can be reached as tvLevel + 1 + n, matching the ivLevel and rlLevel trios in layout, not in
   * value.
   */
  public static final int tvLevel = 2131232146;

  public static final int tvLevel0 = 2131232147;

  public static final int tvLevel1 = 2131232148;

  public static final int tvLevel2 = 2131232149;

  public static final int tvLevelName = 2131232150;

  public static final int tvLevelTestName = 2131232151;

  public static final int tvLevelTestStartTime = 2131232152;

  public static final int tvLog = 2131232153;

  public static final int tvMyAchievePoint = 2131232154;

  public static final int tvMyTeacher = 2131232155;

  public static final int tvName = 2131232156;

  public static final int tvNeedPoint = 2131232157;

  public static final int tvNetCheck = 2131232158;

  public static final int tvNewAchieve = 2131232159;

  public static final int tvNewVersion = 2131232160;

  public static final int tvNext = 2131232161;

  public static final int tvNone = 2131232162;

  public static final int tvOneBtn = 2131232163;

  public static final int tvOneLineWord = 2131232164;

  public static final int tvOpenDate = 2131232165;

  public static final int tvPlan = 2131232166;

  public static final int tvPrice = 2131232167;

  public static final int tvPrivacy = 2131232168;

  public static final int tvProgress = 2131232169;

  public static final int tvProgressCurTime = 2131232170;

  public static final int tvProgressTotalTime = 2131232171;

  public static final int tvRecommendCourse = 2131232172;

  public static final int tvRule = 2131232173;

  /**
   * tvSMSLogin (2131232174) comes before tvSave (2131232175) because uppercase 'M' sorts below
   * lowercase 'a'. The order follows character codes, not case-insensitive spelling.
   */
  public static final int tvSMSLogin = 2131232174;

  public static final int tvSave = 2131232175;

  public static final int tvSaveAccountAndStartWechat = 2131232176;

  public static final int tvSaveQRCodeAndStartWechat = 2131232177;

  public static final int tvSecondLessonName = 2131232178;

  public static final int tvSecondLessonStartTime = 2131232179;

  public static final int tvSecondSingleClass = 2131232180;

  public static final int tvShowActivity = 2131232181;

  public static final int tvShowAward = 2131232182;

  public static final int tvShowPersonal = 2131232183;

  public static final int tvStageOff = 2131232184;

  public static final int tvStageOn = 2131232185;

  public static final int tvStatus = 2131232186;

  public static final int tvSubBoth = 2131232187;

  public static final int tvSubCn = 2131232188;

  public static final int tvSubEn = 2131232189;

  public static final int tvSubNone = 2131232190;

  public static final int tvSuggest = 2131232191;

  public static final int tvSure = 2131232192;

  public static final int tvTabNoValue = 2131232193;

  public static final int tvTeacherName = 2131232194;

  public static final int tvTeacherWechatAccount = 2131232195;

  public static final int tvThreeLineWord = 2131232196;

  public static final int tvTime = 2131232197;

  public static final int tvTip = 2131232198;

  public static final int tvTipLT = 2131232199;

  public static final int tvTitle = 2131232200;

  public static final int tvTotal = 2131232201;

  public static final int tvTrackCn = 2131232202;

  public static final int tvTrackEn = 2131232203;

  public static final int tvTwoLineWord = 2131232204;

  public static final int tvUnitDesc = 2131232205;

  public static final int tvUnitTestScore = 2131232206;

  public static final int tvUnitTitle = 2131232207;

  public static final int tvUserDetail = 2131232208;

  public static final int tvUserEnName = 2131232209;

  public static final int tvUserName = 2131232210;

  public static final int tvVersion = 2131232211;

  public static final int tvVersionStatus = 2131232212;

  public static final int tvVideoMask = 2131232213;

  public static final int tvWaitMsg = 2131232214;

  public static final int tvWebLoading = 2131232215;

  public static final int tvWebReload = 2131232216;

  public static final int tvWebTitle = 2131232217;

  public static final int tvWechatTitle = 2131232218;

  public static final int tvWordNum = 2131232219;

  public static final int tvXieYi = 2131232220;

  public static final int tvYinsi = 2131232221;

  /**
   * tv_1 (2131232222) and tv_2 (2131232223) are the lowest tv_ fields, because digits sort before
   * letters. They are adjacent to tvYinsi (2131232221), the last camelCase tv name.
   */
  public static final int tv_1 = 2131232222;

  public static final int tv_2 = 2131232223;

  public static final int tv_account_manage = 2131232224;

  public static final int tv_achieve_name = 2131232225;

  public static final int tv_action_name = 2131232226;

  public static final int tv_add_teacher = 2131232227;

  public static final int tv_address_name = 2131232228;

  public static final int tv_ai_measuring_distance = 2131232229;

  public static final int tv_ai_name = 2131232230;

  public static final int tv_animation_pack_up = 2131232231;

  public static final int tv_app_version = 2131232232;

  public static final int tv_appoint = 2131232233;

  public static final int tv_appointment = 2131232234;

  public static final int tv_audio_code = 2131232235;

  public static final int tv_award_action = 2131232236;

  public static final int tv_award_name = 2131232237;

  public static final int tv_award_num = 2131232238;

  public static final int tv_award_reason = 2131232239;

  public static final int tv_award_title = 2131232240;

  public static final int tv_begin_validate_time = 2131232241;

  public static final int tv_birthday = 2131232242;

  public static final int tv_bottom = 2131232243;

  public static final int tv_boy = 2131232244;

  public static final int tv_camera = 2131232245;

  public static final int tv_camera_check_result = 2131232246;

  public static final int tv_cancel = 2131232247;

  public static final int tv_cancel_torsanor = 2131232248;

  public static final int tv_change_dns = 2131232249;

  public static final int tv_change_skin = 2131232250;

  public static final int tv_claim = 2131232251;

  public static final int tv_class_hint = 2131232252;

  public static final int tv_clear_all_offline_resource = 2131232253;

  public static final int tv_clock_in_activity_hint = 2131232254;

  public static final int tv_close = 2131232255;

  public static final int tv_cn_name = 2131232256;

  public static final int tv_complain = 2131232257;

  public static final int tv_content = 2131232258;

  public static final int tv_content_default = 2131232259;

  public static final int tv_counselor_hint = 2131232260;

  public static final int tv_couponAmount = 2131232261;

  public static final int tv_couponConditionAmount = 2131232262;

  public static final int tv_couponName = 2131232263;

  public static final int tv_coupon_invalid = 2131232264;

  public static final int tv_coupon_num = 2131232265;

  public static final int tv_course_cn_name = 2131232266;

  public static final int tv_course_level = 2131232267;

  public static final int tv_course_name = 2131232268;

  public static final int tv_course_status = 2131232269;

  public static final int tv_cur_selected = 2131232270;

  public static final int tv_current_level = 2131232271;

  public static final int tv_current_network = 2131232272;

  public static final int tv_customer_service = 2131232273;

  /**
   * tv_day1 to tv_day3 are 2131232274 to 2131232276, so tv_dayN = 2131232273 + N.
   */
  public static final int tv_day1 = 2131232274;

  public static final int tv_day2 = 2131232275;

  public static final int tv_day3 = 2131232276;

  public static final int tv_description = 2131232277;

  public static final int tv_device_name = 2131232278;

  public static final int tv_diagnose = 2131232279;

  public static final int tv_dialog_title = 2131232280;

  public static final int tv_diamond_count = 2131232281;

  public static final int tv_duration_usage_reminder_status = 2131232282;

  public static final int tv_empty_label = 2131232283;

  public static final int tv_en_name = 2131232284;

  public static final int tv_endTime = 2131232285;

  public static final int tv_end_time = 2131232286;

  public static final int tv_equipment_inspection = 2131232287;

  public static final int tv_error_info = 2131232288;

  public static final int tv_extreme_mode = 2131232289;

  public static final int tv_eye_care_status = 2131232290;

  public static final int tv_finished_or_to_class = 2131232291;

  public static final int tv_focus = 2131232292;

  public static final int tv_focus_mode_expand = 2131232293;

  public static final int tv_focus_mode_pack_up = 2131232294;

  public static final int tv_get = 2131232295;

  public static final int tv_get_code = 2131232296;

  public static final int tv_girl = 2131232297;

  public static final int tv_give_up = 2131232298;

  public static final int tv_go = 2131232299;

  public static final int tv_goods_go = 2131232300;

  public static final int tv_know = 2131232301;

  public static final int tv_lesson_action = 2131232302;

  public static final int tv_lesson_award = 2131232303;

  public static final int tv_lesson_cn_name = 2131232304;

  public static final int tv_lesson_course_name = 2131232305;

  public static final int tv_lesson_description = 2131232306;

  public static final int tv_lesson_en_name = 2131232307;

  public static final int tv_lesson_live_expire_time = 2131232308;

  public static final int tv_lesson_name = 2131232309;

  public static final int tv_lesson_price = 2131232310;

  public static final int tv_lesson_sch_time = 2131232311;

  public static final int tv_lesson_start_time = 2131232312;

  public static final int tv_lesson_start_time_list = 2131232313;

  public static final int tv_lesson_status = 2131232314;

  public static final int tv_level = 2131232315;

  public static final int tv_level_label = 2131232316;

  public static final int tv_level_selection_hint = 2131232317;

  public static final int tv_level_test_grade = 2131232318;

  public static final int tv_level_test_title = 2131232319;

  public static final int tv_line = 2131232320;

  public static final int tv_logout = 2131232321;

  public static final int tv_look_detail = 2131232322;

  public static final int tv_medal_count = 2131232323;

  public static final int tv_message_content = 2131232324;

  public static final int tv_message_count = 2131232325;

  public static final int tv_message_title = 2131232326;

  public static final int tv_message_unread_count = 2131232327;

  public static final int tv_microphone = 2131232328;

  public static final int tv_microphone_check_result = 2131232329;

  public static final int tv_more = 2131232330;

  public static final int tv_msg = 2131232331;

  public static final int tv_msg_2 = 2131232332;

  public static final int tv_must_update = 2131232333;

  public static final int tv_my_achieve_label = 2131232334;

  public static final int tv_my_achieve_points = 2131232335;

  public static final int tv_name = 2131232336;

  public static final int tv_name_title = 2131232337;

  public static final int tv_new_course_label = 2131232338;

  public static final int tv_new_version = 2131232339;

  public static final int tv_next_award_hint = 2131232340;

  public static final int tv_no = 2131232341;

  public static final int tv_no_option_tip = 2131232342;

  public static final int tv_none = 2131232343;

  public static final int tv_notify_title = 2131232344;

  public static final int tv_ok = 2131232345;

  public static final int tv_one_btn = 2131232346;

  public static final int tv_option = 2131232347;

  public static final int tv_pack_up = 2131232348;

  public static final int tv_plan_label = 2131232349;

  public static final int tv_pre_section_title = 2131232350;

  public static final int tv_price = 2131232351;

  public static final int tv_progress = 2131232352;

  public static final int tv_prompt = 2131232353;

  public static final int tv_push_time = 2131232354;

  public static final int tv_range = 2131232355;

  public static final int tv_rate_of_learning = 2131232356;

  public static final int tv_read_english = 2131232357;

  public static final int tv_receive = 2131232358;

  public static final int tv_refresh = 2131232359;

  public static final int tv_remark = 2131232360;

  public static final int tv_report_section_title = 2131232361;

  public static final int tv_report_status = 2131232362;

  public static final int tv_result = 2131232363;

  public static final int tv_sch = 2131232364;

  public static final int tv_section_label = 2131232365;

  public static final int tv_section_title = 2131232366;

  public static final int tv_selection_title = 2131232367;

  public static final int tv_set = 2131232368;

  public static final int tv_share_award_count = 2131232369;

  public static final int tv_share_friends = 2131232370;

  public static final int tv_share_local_save = 2131232371;

  public static final int tv_share_report = 2131232372;

  public static final int tv_share_report_label = 2131232373;

  public static final int tv_share_title = 2131232374;

  public static final int tv_share_title_label = 2131232375;

  public static final int tv_share_wechat = 2131232376;

  public static final int tv_silence = 2131232377;

  public static final int tv_startTime = 2131232378;

  public static final int tv_start_check = 2131232379;

  public static final int tv_start_time = 2131232380;

  public static final int tv_status = 2131232381;

  public static final int tv_student_num = 2131232382;

  public static final int tv_study_info = 2131232383;

  public static final int tv_study_mvp = 2131232384;

  public static final int tv_study_mvp_label = 2131232385;

  public static final int tv_study_progress = 2131232386;

  public static final int tv_study_times = 2131232387;

  public static final int tv_study_times_label = 2131232388;

  public static final int tv_study_words = 2131232389;

  public static final int tv_study_words_label = 2131232390;

  public static final int tv_submit = 2131232391;

  public static final int tv_sure = 2131232392;

  public static final int tv_tch_en_name = 2131232393;

  public static final int tv_teacher_des = 2131232394;

  public static final int tv_teacher_label = 2131232395;

  public static final int tv_teacher_name = 2131232396;

  public static final int tv_team_up = 2131232397;

  public static final int tv_time = 2131232398;

  public static final int tv_time_change_explain = 2131232399;

  public static final int tv_time_change_title = 2131232400;

  public static final int tv_time_end = 2131232401;

  public static final int tv_time_label = 2131232402;

  public static final int tv_tip = 2131232403;

  public static final int tv_tips = 2131232404;

  public static final int tv_title = 2131232405;

  public static final int tv_title_bar_title = 2131232406;

  public static final int tv_total = 2131232407;

  public static final int tv_total_study_day = 2131232408;

  public static final int tv_total_study_day_label = 2131232409;

  public static final int tv_total_word_count = 2131232410;

  public static final int tv_total_word_count_label = 2131232411;

  public static final int tv_trumpet = 2131232412;

  public static final int tv_trumpet_check_result = 2131232413;

  public static final int tv_try_again = 2131232414;

  /**
   * tv_type_1 to tv_type_3 are 2131232415 to 2131232417. This is 545 above rl_type_1 (2131231870),
   * so no shared index maps one trio onto the other without naming each field.
   */
  public static final int tv_type_1 = 2131232415;

  public static final int tv_type_2 = 2131232416;

  public static final int tv_type_3 = 2131232417;

  public static final int tv_user_name = 2131232418;

  public static final int tv_version = 2131232419;

  public static final int tv_video_label = 2131232420;

  public static final int tv_view_report = 2131232421;

  public static final int tv_wechat_account = 2131232422;

  public static final int tv_wechat_account_title = 2131232423;

  public static final int tv_word_cn_name = 2131232424;

  public static final int tv_word_en_name = 2131232425;

  public static final int tv_word_label = 2131232426;

  public static final int tv_xieyi = 2131232427;

  public static final int tv_yes = 2131232428;

  /**
   * From unchecked (2131232429) onwards, the remaining names start with u through z. The values
   * keep their step of one per declaration up to the final field.
   */
  public static final int unchecked = 2131232429;

  public static final int uniform = 2131232430;

  public static final int unlabeled = 2131232431;

  public static final int up = 2131232432;

  public static final int useLogo = 2131232433;

  public static final int vCenter = 2131232434;

  public static final int vDiamondStart = 2131232435;

  public static final int vLine = 2131232436;

  public static final int vLineTime = 2131232437;

  public static final int vMask = 2131232438;

  public static final int vWebMask = 2131232439;

  public static final int vertical = 2131232440;

  public static final int videoView = 2131232441;

  public static final int viewBook = 2131232442;

  public static final int viewBookContainer = 2131232443;

  public static final int viewBottom = 2131232444;

  public static final int viewCourseShadow = 2131232445;

  public static final int viewEdit = 2131232446;

  public static final int viewLeftTemp = 2131232447;

  public static final int viewMiddle = 2131232448;

  public static final int viewPager = 2131232449;

  public static final int viewRedPoint = 2131232450;

  public static final int viewScoreGood = 2131232451;

  public static final int viewShadowCertificate = 2131232452;

  public static final int viewShadowFirst = 2131232453;

  public static final int viewShadowLevelTest = 2131232454;

  public static final int viewShadowSecond = 2131232455;

  public static final int viewShop = 2131232456;

  public static final int viewTemp = 2131232457;

  public static final int viewUserIconTop = 2131232458;

  public static final int viewZoom = 2131232459;

  /**
   * The view_ fields, from view_border (2131232460) to view_type_3_line (2131232480), come after
   * the camelCase view names ending at viewZoom (2131232459), with '_' again sorting above the
   * uppercase letters.
   */
  public static final int view_border = 2131232460;

  public static final int view_boy_selected = 2131232461;

  public static final int view_card_linker = 2131232462;

  public static final int view_course_study_info_bg = 2131232463;

  public static final int view_dash_divider = 2131232464;

  public static final int view_dim = 2131232465;

  public static final int view_girl_selected = 2131232466;

  public static final int view_grade_bg = 2131232467;

  public static final int view_info_bg = 2131232468;

  public static final int view_linker_lesson_report = 2131232469;

  public static final int view_linker_lesson_section = 2131232470;

  public static final int view_message_bg = 2131232471;

  public static final int view_mvp = 2131232472;

  public static final int view_offset_helper = 2131232473;

  public static final int view_overlay = 2131232474;

  public static final int view_stub_lock = 2131232475;

  public static final int view_team_info_click_response = 2131232476;

  public static final int view_top_color = 2131232477;

  /**
   * view_type_1_line to view_type_3_line are 2131232478 to 2131232480, so the nth is 2131232477 +
   * n, the same pattern as the rl_type_ and tv_type_ trios with a different base.
   */
  public static final int view_type_1_line = 2131232478;

  public static final int view_type_2_line = 2131232479;

  public static final int view_type_3_line = 2131232480;

  public static final int visible = 2131232481;

  public static final int visible_removing_fragment_view_tag = 2131232482;

  public static final int volumeView = 2131232483;

  /**
   * vpKeyPointCard (2131232484) sorts before vp_gallery_vp and vp_share_content (2131232485 and
   * 2131232486), repeating the camelCase-before-underscore order.
   */
  public static final int vpKeyPointCard = 2131232484;

  public static final int vp_gallery_vp = 2131232485;

  public static final int vp_share_content = 2131232486;

  public static final int vvVolume = 2131232487;

  public static final int wbView = 2131232488;

  public static final int webCardView = 2131232489;

  public static final int webCardView2 = 2131232490;

  /**
   * webView (2131232491) differs from wbView (2131232488) and from the two webCardView fields
   * (2131232489 and 2131232490). These similar names are four distinct values.
   */
  public static final int webView = 2131232491;

  public static final int when_playing = 2131232492;

  public static final int withText = 2131232493;

  public static final int withinBounds = 2131232494;

  public static final int wrap = 2131232495;

  public static final int wrap_content = 2131232496;

  public static final int year = 2131232497;

  public static final int zero_corner_chip = 2131232498;

  /**
   * Last and highest field: 2131232499, which is 0x7F0806F3, or 2131230720 + 1779. Counting from
   * ALT at position 0, this gives 1780 fields spread over 1780 consecutive ints. A field added
   * after it with the next literal, 2131232500, would keep that pattern.
   */
  public static final int zoom = 2131232499;
}
