/*
 * Precomputes 101 samples of a cubic Bezier easing curve into easingTable. For a given progress,
 * computeFling returns the interpolated table value and the local slope as a FlingResult. The
 * static block fills entries 0 to 99 by bisection and sets entry 100 directly, and computeFling
 * reads only easingTable.
 */
package animation;

public abstract class CubicBezierEasing {
    public static final float[] easingTable = new float[101];

    // Each table entry is found by bisecting the curve parameter until the curve hits the sample point.
    static {
        float[] velocity = new float[101];
        float low = 0.0f;
        float low2 = 0.0f;
        // low is not reset for each entry. Targets rise with i and the curve's x grows with its
        // parameter, so the previous root stays a valid lower bound and each search starts
        // narrower.
        for (int i = 0; i < 100; i++) {
            float target = ((float) i) / 100;
            float high = 1.0f;
            float mid;
            float x;
            float coefficient;
            float cube;
            while (true) {
                mid = ((high - low) / 2.0f) + low;
                x = 1.0f - mid;
                coefficient = mid * 3.0f * x;
                cube = mid * mid * mid;
                // This is the x-coordinate of a cubic Bezier from 0 to 1 with inner x values 0.175
                // and 0.35, written as 3t(1-t)((1-t)·0.175 + t·0.35) + t³. Bisection stops once it
                // lies within 1e-5 of the target.
                float val = ((mid * 0.35000002f) + (x * 0.175f)) * coefficient + cube;
                if (Math.abs(val - target) < 1.0E-5d) {
                    break;
                }
                if (val > target) {
                    high = mid;
                    continue;
                }
                low = mid;
            }
            // The parameter found for x = i/100 goes into the y polynomial, whose inner y values
            // are 0.5 and 1.0. So easingTable[i] is the curve's y at that x.
            easingTable[i] = ((x * 0.5f) + mid) * coefficient + cube;
            float high2 = 1.0f;
            float mid2;
            float x2;
            float coefficient2;
            float cube2;
            while (true) {
                mid2 = ((high2 - low2) / 2.0f) + low2;
                x2 = 1.0f - mid2;
                coefficient2 = mid2 * 3.0f * x2;
                cube2 = mid2 * mid2 * mid2;
                float val = ((x2 * 0.5f) + mid2) * coefficient2 + cube2;
                if (Math.abs(val - target) < 1.0E-5d) {
                    break;
                }
                if (val > target) {
                    high2 = mid2;
                    continue;
                }
                low2 = mid2;
            }
            velocity[i] = ((mid2 * 0.35000002f) + (x2 * 0.175f)) * coefficient2 + cube2;
        }
        velocity[100] = 1.0f;
        // The loop stops at 99, so the final entry is set directly to the curve's end value of 1.
        easingTable[100] = 1.0f;
    }

    public static FlingResult computeFling(float progress) {
        float vCoeff = 0.0f;
        float dCoeff = 1.0f;
        float clamped = T2.b_2.p(progress, 0.0f, 1.0f);
        int idx = (int) ((100 * clamped));
        // When p returns 1.0, idx is 100. Interpolation is then skipped and the result is distance
        // 1.0 with velocity 0.
        if (idx < 100) {
            float x0 = ((float) idx) / 100.0f;
            int idxNext = idx + 1;
            float tableY0 = easingTable[idx];
            // The slope is the difference between two neighbouring samples divided by their 0.01
            // spacing. For example, progress 0.255 gives idx 25, slope (table[26]−table[25])/0.01
            // and distance table[25] + 0.005·slope.
            vCoeff = (easingTable[idxNext] - tableY0) / ((((float) idxNext) / 100.0f) - x0);
            dCoeff = (clamped - x0) * vCoeff + tableY0;
        }
        return new FlingResult(dCoeff, vCoeff);
    }
}
