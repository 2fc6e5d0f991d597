/*
 * Rotates a view around its vertical axis while moving it along the z axis, using a Camera to
 * build each frame's matrix. The camera is created in initialize, which the animation framework
 * calls before applyTransformation, and the pivot is the centre of the stored view.
 */
package com.seldato.seven.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation
{
    private final float fromDegrees;
    private final float toDegrees;
    private final float depth;
    private final boolean reverse;
    private Camera camera;
    private View view;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float depth, boolean reverse, View view)
    {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.depth = depth;
        this.reverse = reverse;
        this.view = view;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Angle is linear in time. For example, 0 to 90 degrees at t=0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final Camera camera = this.camera;

        camera.save();
        final Matrix matrix = t.getMatrix();
        // With depth 300 at t=0.25, reverse gives z=75 and moves away over time, while the other
        // branch gives 225 and comes closer.
        if (reverse) {
        camera.translate(0.0f, 0.0f, depth * (interpolatedTime));
        } else {
        camera.translate(0.0f, 0.0f, depth * (1.0f-interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // save and restore keep this frame's translate and rotate from adding up on the next
        // frame.
        camera.restore();
        // Moves the pivot to the view's centre using its current size, with integer halves, rather
        // than the size passed to initialize.
        matrix.postTranslate(view.getWidth() / 2, view.getHeight() / 2);
        matrix.preTranslate(-view.getWidth() / 2, -view.getHeight() / 2);
    }
}
