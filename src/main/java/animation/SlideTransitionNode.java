/*
 * Measures and places one child during an enter or exit transition. While the holder's current and
 * target states differ, it keeps the e0.b_2.f object in lastEasing. When scope.s() is true it
 * records the child's packed size in lastSize. While isRunning reports true, it builds alpha,
 * scale and origin effects from transitionConfig into one layer block. It then shifts the child by
 * the result of lastEasing applied to the recorded and constrained sizes. z0 clears the recorded
 * size.
 */
package animation;

import A0.O_2;

import C0.S_2;

import t.p0_2;
import t.q0_2;
import t.v0_2;

public final class SlideTransitionNode extends e0.p_2 implements C0.y_2 {
    public v0_2 stateHolder;
    public EnterTransitionSpec enterSpec;
    public ExitTransitionSpec exitSpec;
    /**
     * lastSize packs width in the high 32 bits and height in the low 32 bits.
     * SizeDefaults.UNSPECIFIED_SIZE, set by z0, means no size has been recorded.
     */
    public long lastSize;
    public e0.i_2 lastEasing;
    public w4.a_2 isRunning;
    public TransitionConfig transitionConfig;

    /**
     * c, d, g and h each pass size unchanged to one method of measurable and return its result, so
     * this node never alters those four values.
     */
    @Override
    public int c(S_2 scope, A0.E_2 measurable, int size) {
        return measurable.b0(size);
    }

    @Override
    public int d(S_2 scope, A0.E_2 measurable, int size) {
        return measurable.Z(size);
    }

    @Override
    public A0.G_2 f(A0.H_2 scope, A0.E_2 measurable, long constraints) {
        Object currentState = this.stateHolder.a.D0();
        Object value = this.stateHolder.d.getValue();
        p0_2 alphaEffect;
        // When current and target states match, the stored object is cleared so the next
        // transition sets it afresh.
        if (currentState == value) {
            this.lastEasing = null;
        } else if (this.lastEasing == null) {
            if (this.stateHolder.f().b(TransitionPhase.PreEnter, TransitionPhase.Visible)) {
                this.enterSpec.data.getClass();
                this.exitSpec.data.getClass();
            } else {
                this.exitSpec.data.getClass();
                this.enterSpec.data.getClass();
            }
            this.lastEasing = e0.b_2.f;
        }
        k4.z_2 emptyLines = k4.z_2.f;
        // In this branch the child is measured as it is, and its size is saved. The running branch
        // later uses that saved size as the starting size.
        if (scope.s()) {
            O_2 placeable = measurable.c(constraints);
            long measuredSize = T2.b_2.b(placeable.f, placeable.g);
            this.lastSize = measuredSize;
            // Width is the high 32 bits and height the low 32 bits of the packed long, so a 200 by
            // 100 child yields 200 and 100.
            int width = (int) (measuredSize >> 32);
            return scope.q0(width, (int) (measuredSize & 4294967295L), emptyLines, new A0.S_2(placeable, 6));
        }
        // When isRunning returns false, the child is laid out at its own size with no layer
        // effects, and lastSize is left unchanged.
        if (!((Boolean) this.isRunning.invoke()).booleanValue()) {
            O_2 placeable = measurable.c(constraints);
            return scope.q0(placeable.f, placeable.g, emptyLines, new A0.S_2(placeable, 7));
        }
        TransitionConfig config = this.transitionConfig;
        q0_2 alphaAnimation = config.alphaAnimation;
        EnterTransitionSpec enter = config.enter;
        ExitTransitionSpec exit = config.exit;
        // Each effect is built only when its animation is configured. A null animation gives a
        // null effect, which is still passed into layerBlock.
        if (alphaAnimation != null) {
            alphaEffect = alphaAnimation.a(new TransitionSpecLambda(enter, exit, 0), new TransitionSpecLambda(enter, exit, 1));
        } else {
            alphaEffect = null;
        }
        q0_2 scaleAnimation = config.scaleAnimation;
        p0_2 scaleEffect = scaleAnimation != null ? scaleAnimation.a(new TransitionSpecLambda(enter, exit, 2), new TransitionSpecLambda(enter, exit, 3)) : null;
        Object currentPhase = config.transition.a.D0();
        if (currentPhase == TransitionPhase.PreEnter) {
            TransitionData exitData = exit.data;
        } else {
            TransitionData exitData2 = exit.data;
        }
        q0_2 originAnimation = config.originAnimation;
        p0_2 originEffect = originAnimation != null ? originAnimation.a(AnimationLambdas.defaultSpec, new E.i_2(null, enter, exit, 12)) : null;
        E.i_2 layerBlock = new E.i_2(alphaEffect, scaleEffect, originEffect, 11);
        O_2 placeable = measurable.c(constraints);
        long measuredSize = T2.b_2.b(placeable.f, placeable.g);
        long currentSize = measuredSize;
        // The recorded size is the starting size whenever one exists. Before any is recorded, or
        // after z0, the size just measured is used instead.
        if (!X0.j_2.a(this.lastSize, SizeDefaults.UNSPECIFIED_SIZE)) {
            currentSize = this.lastSize;
        }
        // constrainedSize comes from f6.d_2.m applied to the constraints and the measured size,
        // and it becomes the reported layout size.
        long constrainedSize = f6.d_2.m(constraints, measuredSize);
        e0.i_2 easing = this.lastEasing;
        // When lastEasing is null, 0 is passed in place of a computed shift. The call always uses
        // left-to-right direction.
        long offset = X0.h_2.c(easing != null ? easing.a(currentSize, constrainedSize, X0.k_2.Ltr) : 0L, 0L);
        return scope.q0((int) (constrainedSize >> 32), (int) (constrainedSize & 4294967295L), emptyLines, new PlaceWithLayer(placeable, offset, 0L, layerBlock, 0));
    }

    @Override
    public int g(S_2 scope, A0.E_2 measurable, int size) {
        return measurable.d(size);
    }

    @Override
    public int h(S_2 scope, A0.E_2 measurable, int size) {
        return measurable.V(size);
    }

    @Override
    public void z0() {
        // Resetting here makes the next running-branch measure fall back to the child's fresh size
        // rather than a stale one.
        this.lastSize = SizeDefaults.UNSPECIFIED_SIZE;
    }
}
