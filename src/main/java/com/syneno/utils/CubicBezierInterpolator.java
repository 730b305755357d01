/*
 * Maps an animation's input fraction to an output fraction along a cubic Bezier curve that runs
 * from (0,0) to (1,1) and is shaped by two control points. getInterpolation first solves x(t) =
 * input for the curve parameter t with Newton's method, then returns y(t). The coefficient fields
 * are scratch state rewritten on every sample. The x derivative reads the x coefficients left by
 * the sampleCurveX call just before it, so that call order must hold.
 */
package com.syneno.utils;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class CubicBezierInterpolator implements Interpolator {

    /**
     * 二次系数
     */
    protected PointF quadCoeff;
    /**
     * 三次系数
     */
    protected PointF cubicCoeff;
    /**
     * 一次系数
     */
    protected PointF linearCoeff;
    /**
     * 第1个控制点
     */
    protected PointF controlPoint1;
    /**
     * 第2个控制点
     */
    protected PointF controlPoint2;

    public CubicBezierInterpolator(double startX, double startY, double endX, double endY) {
        this((float)startX, (float)startY, (float)endX, (float)endY);
    }

    public CubicBezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    /**
     * Only the x coordinates are checked to lie in [0, 1]. y is unchecked, so outputs can leave
     * [0, 1]. The caller's PointF objects are stored as they are, not copied.
     */
    public CubicBezierInterpolator(PointF start, PointF end) throws IllegalArgumentException {
        this.quadCoeff = new PointF();
        this.cubicCoeff = new PointF();
        this.linearCoeff = new PointF();
        if(start.x >= 0.0F && start.x <= 1.0F) {
            if(end.x >= 0.0F && end.x <= 1.0F) {
                this.controlPoint1 = start;
                this.controlPoint2 = end;
            } else {
                throw new IllegalArgumentException("endX value must be in the range [0, 1]");
            }
        } else {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
    }

    private float sampleDerivativeX(float t) {
        // Evaluates dx/dt = c + 2bt + 3at² in Horner form, using the coefficients that
        // sampleCurveX has just set.
        return this.linearCoeff.x + t * (2.0F * this.quadCoeff.x + 3.0F * this.cubicCoeff.x * t);
    }

    private float sampleCurveX(float t) {
        // With c = 3·p1, b = 3·(p2 − p1) − c and a = 1 − c − b, x(t) = ((a·t + b)·t + c)·t. For
        // example, p1.x = 0.25 and p2.x = 0.25 give c = 0.75, b = −0.75 and a = 1, so x(0.5) =
        // 0.3125.
        this.linearCoeff.x = 3.0F * this.controlPoint1.x;
        this.quadCoeff.x = 3.0F * (this.controlPoint2.x - this.controlPoint1.x) - this.linearCoeff.x;
        this.cubicCoeff.x = 1.0F - this.linearCoeff.x - this.quadCoeff.x;
        return t * (this.linearCoeff.x + t * (this.quadCoeff.x + t * this.cubicCoeff.x));
    }

    protected float sampleCurveY(float t) {
        this.linearCoeff.y = 3.0F * this.controlPoint1.y;
        this.quadCoeff.y = 3.0F * (this.controlPoint2.y - this.controlPoint1.y) - this.linearCoeff.y;
        this.cubicCoeff.y = 1.0F - this.linearCoeff.y - this.quadCoeff.y;
        return t * (this.linearCoeff.y + t * (this.quadCoeff.y + t * this.cubicCoeff.y));
    }

    public float getInterpolation(float input) {
        return this.sampleCurveY(this.solveCurveX(input));
    }

    protected float solveCurveX(float x) {
        // Newton iteration starting from t = x takes at most 13 steps and stops once x(t) is
        // within 0.001 of the target. The last t is returned even when that tolerance was not
        // reached.
        float t0 = x;
        for(int i = 1; i < 14; ++i) {
            float t1 = this.sampleCurveX(t0) - x;
            if(Math.abs(t1) < 0.001) {
                break;
            }
            t0 -= t1 / this.sampleDerivativeX(t0);
        }
        return t0;
    }
}
