/*
 * Groups each screen's view resource IDs into arrays, so code can loop over a whole group to
 * attach listeners or change views instead of naming each ID. Activity_Giris walks bottombar to
 * give every navigation button its handler. Because the arrays are instance fields, each new
 * Const_Buttons builds its own set.
 */
package com.drabetia;

class Const_Buttons {

    final int[] btnfunctions = {R.id.f_esc, R.id.f_capslc, R.id.f_winlogo, R.id.f_numlc, R.id.f_ps,
            R.id.f_left, R.id.f_down, R.id.f_right, R.id.f_pdwn,
            R.id.f_end, R.id.f_del, R.id.f_enter, R.id.f_up,
            R.id.f_pu, R.id.f_insert, R.id.f_tab};
    /**
     * Twelve IDs, f_f1 through f_f12.
     */
    final int[] btnfunctionsf = {R.id.f_f1, R.id.f_f2,
            R.id.f_f3, R.id.f_f4, R.id.f_f5,
            R.id.f_f6, R.id.f_f7, R.id.f_f8,
            R.id.f_f9, R.id.f_f10, R.id.f_f11,
            R.id.f_f12};
    /**
     * Eleven navigation buttons, b0 to b10; Activity_Giris hides b10 in demo mode.
     */
    final int[] bottombar = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9, R.id.b10};
    final int[] mediaplay = {R.id.m_play, R.id.m_left, R.id.m_plus, R.id.m_minus, R.id.m_right, R.id.m_stop, R.id.m_mute};
    final int[] presentation = {R.id.ps_first, R.id.ps_last, R.id.ps_play, R.id.prs_left, R.id.ps_right, R.id.ps_minus, R.id.ps_dur, R.id.ps_plus};
    final int[] calculator = {R.id.c_bol, R.id.c_carp, R.id.c_cik, R.id.c_7, R.id.c_8, R.id.c_9, R.id.c_4, R.id.c_5, R.id.c_6, R.id.c_1, R.id.c_2, R.id.c_3, R.id.c_0, R.id.c_del, R.id.c_arti, R.id.c_enter};
    final int[] btnactions = {R.id.g_up, R.id.g_down, R.id.g_left, R.id.g_right};
    final int[] btnactions2 = {R.id.gp_l1, R.id.gp_l2, R.id.gp_r1, R.id.gp_r2, R.id.gp_btnStart};

    final int[] ayarlar = {R.id.TextView01, R.id.TextView2, R.id.TextView3, R.id.TextView4, R.id.TextView5, R.id.TextView6, R.id.TextView7};
    final int[] hakkimizbtn = {R.id.click2rate, R.id.shareapp, R.id.feedback};
    final int[] hakkimiztw = {R.id.androidmouse1, R.id.androidmouse2};

    final int[] speechtotext = {R.id.stt_left, R.id.stt_right, R.id.stt_del, R.id.stt_enter};

    /**
     * promo_textViews and promo_cardViews hold nine IDs each, so one index can address a text view
     * and a card view together.
     */
    final int[] promo_textViews = {R.id.promo_Tw1, R.id.promo_Tw2, R.id.promo_Tw3, R.id.promo_Tw4, R.id.promo_Tw5, R.id.promo_Tw6,
            R.id.promo_Tw7, R.id.promo_Tw8, R.id.promo_Tw9};
    final int[] promo_cardViews = {R.id.promo_cardView1, R.id.promo_cardView2, R.id.promo_cardView3, R.id.promo_cardView4, R.id.promo_cardView5, R.id.promo_cardView6,
            R.id.promo_cardView7, R.id.promo_cardView8, R.id.promo_cardView9};
}
