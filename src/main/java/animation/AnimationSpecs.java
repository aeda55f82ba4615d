/*
 * Builds a set of shared animation specs once, in the static initializer, and offers two factories
 * that wrap a fade in transition data. The static block pairs the to-vector and from-vector
 * lambdas into one converter. It then creates three specs through t.d_2.n, each with the value
 * 400.
 */
package animation;

import t.A0_2;
import t.B0_2;
import t.C0_2;
import t.J0_2;
import t.h0_2;

public abstract class AnimationSpecs {
    public static final h0_2 springSpec;
    public static final h0_2 tweenSpec;
    public static final h0_2 decaySpec;
    public static final B0_2 linearSpec;

    static {
        AnimationLambdas vector = AnimationLambdas.toVector;
        AnimationLambdas vector2 = AnimationLambdas.fromVector;
        B0_2 Linear = C0_2.a;
        linearSpec = new B0_2(vector, vector2);
        float f = 400.0f;
        // springSpec passes null and 5, whereas tweenSpec and decaySpec each pass an offset object
        // and 1.
        springSpec = t.d_2.n(f, null, 5);
        Object easing = J0_2.a;
        long offset = y4.a_2.b(1, 1);
        int d = 1;
        tweenSpec = t.d_2.n(f, new X0.h_2(offset), d);
        long offset2 = T2.b_2.b(1, 1);
        decaySpec = t.d_2.n(f, new X0.j_2(offset2), d);
    }

    /**
     * flingSpec and decaySpecFor build the same TransitionData around a FadeSpec with target 0 and
     * the given easing. They differ only in the enter or exit wrapper, and both pass 62 unchanged.
     */
    public static EnterTransitionSpec flingSpec(A0_2 easing) {
        return new EnterTransitionSpec(new TransitionData(new FadeSpec(0.0f, easing), null, false, null, 62));
    }

    public static ExitTransitionSpec decaySpecFor(A0_2 easing) {
        return new ExitTransitionSpec(new TransitionData(new FadeSpec(0.0f, easing), null, false, null, 62));
    }
}
