/*
 * Captures everything needed to recompose the settings content: the SettingsUiState, a boolean, a
 * String, one k_2 callback, eight a_2 callbacks and two ints. On invoke it passes all fourteen,
 * unchanged and in constructor order, followed by the m_2 argument and the unboxed Integer, to
 * recomposeSettingsContent. It has no variant and no branching, so every instance calls the same
 * routine.
 */
package ru.renrolor.app.ui.screens;

import S.m_2;

import ru.renrolor.app.user.SettingsUiState;

import w4.a_2;
import w4.k_2;
import w4.n_2;

public final /* synthetic */ class SettingsScreenContent implements n_2 {
    public final /* synthetic */ SettingsUiState first;
    public final /* synthetic */ boolean second;
    public final /* synthetic */ String third;
    public final /* synthetic */ k_2 fourth;
    public final /* synthetic */ a_2 fifth;
    public final /* synthetic */ a_2 sixth;
    public final /* synthetic */ a_2 seventh;
    public final /* synthetic */ a_2 eighth;
    public final /* synthetic */ a_2 ninth;
    public final /* synthetic */ a_2 tenth;
    public final /* synthetic */ a_2 eleventh;
    public final /* synthetic */ a_2 twelfth;
    public final /* synthetic */ int thirteenth;
    public final /* synthetic */ int fourteenth;
    /**
     * The eight a_2 parameters share one type, so the compiler cannot catch two of them being
     * swapped. Their position alone decides which role recomposeSettingsContent gives each one.
     */
    public /* synthetic */ SettingsScreenContent(SettingsUiState settingsUiState, boolean flag, String text, k_2 function1, a_2 function02, a_2 function03, a_2 function04, a_2 function05, a_2 function06, a_2 function07, a_2 function08, a_2 function09, int flags, int defaults) {
        this.first = settingsUiState;
        this.second = flag;
        this.third = text;
        this.fourth = function1;
        this.fifth = function02;
        this.sixth = function03;
        this.seventh = function04;
        this.eighth = function05;
        this.ninth = function06;
        this.tenth = function07;
        this.eleventh = function08;
        this.twelfth = function09;
        this.thirteenth = flags;
        this.fourteenth = defaults;
    }
    @Override
    public final Object invoke(Object composer, Object changed) {
        // The second invoke argument must be a non-null Integer, since it is unboxed before the
        // call.
        return SettingsScreenKt.recomposeSettingsContent(this.first, this.second, this.third, this.fourth, this.fifth, this.sixth, this.seventh, this.eighth, this.ninth, this.tenth, this.eleventh, this.twelfth, this.thirteenth, this.fourteenth, (m_2) composer, ((Integer) changed).intValue());
    }
}
