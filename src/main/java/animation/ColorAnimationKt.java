/*
 * Supplies an animated color. It builds or reuses a converter tied to the target color and hands
 * the target, the converter and the caller's spec to t.h_2.a under the label "ColorAnimation".
 */
package animation;

import S.V0_2;
import S.r0_2;

import t.B0_2;
import t.C0_2;

public abstract class ColorAnimationKt {
    public static final V0_2 colorAnimation(long targetColor, t.C_2 spec, S.m_2 composer) {
        m0.c_2 color4 = l0.r_2.f(targetColor);
        S.q_2 composerImpl = (S.q_2) composer;
        boolean changed = composerImpl.f(color4);
        Object cached = composerImpl.M();
        // A new converter is built only when f returns true or M returns the S.l_2.a sentinel.
        // Otherwise the object M returned is cast to B0_2 and reused, so g0 must have received a
        // converter first.
        if (changed || cached == S.l_2.a) {
            m0.c_2 color = l0.r_2.f(targetColor);
            AnimationLambdas vector4 = AnimationLambdas.colorToVector;
            r0_2 fromVector = new r0_2(25, color);
            B0_2 Linear = C0_2.a;
            B0_2 converter = new B0_2(vector4, fromVector);
            composerImpl.g0(converter);
            cached = converter;
        }
        return t.h_2.a(new l0.r_2(targetColor), (B0_2) cached, spec, null, "ColorAnimation", null, composerImpl, 0 | 384, 8);
    }
}
