package com.drabetia;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Joystick of the gamepad: the stick image follows the finger inside the layout, and the finger's
 * place from the layout's centre gives one of eight directions.
 */
public class Class_JoyStick {
    private final ViewGroup layout;
    private final ImageView stick;
    private int stickWidth, stickHeight, layoutWidth, layoutHeight, offset, minDistance;
    private float positionX, positionY;

    public Class_JoyStick(Context context, ViewGroup layout, int stickDrawable) {
        this.layout = layout;
        stick = new ImageView(context);
        stick.setImageResource(stickDrawable);
    }

    public void setStickSize(int width, int height) {
        stickWidth = width;
        stickHeight = height;
        stick.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public void setLayoutSize(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
    }

    public void setStickAlpha(int alpha) {
        stick.setAlpha(alpha / 255f);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMinimumDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    /**
     * DOWN and MOVE put the stick where the finger is, kept inside the layout less the offset;
     * UP removes it.
     */
    public void drawStick(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = Math.max(offset, Math.min(layoutWidth - offset, event.getX()));
            float y = Math.max(offset, Math.min(layoutHeight - offset, event.getY()));
            positionX = x - layoutWidth / 2f;
            positionY = y - layoutHeight / 2f;
            stick.setX(x - stickWidth / 2f);
            stick.setY(y - stickHeight / 2f);
            if (stick.getParent() == null) {
                layout.addView(stick);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            layout.removeView(stick);
            positionX = 0;
            positionY = 0;
        }
    }

    /**
     * 0 within the minimum distance of the centre, else 1..8 for up, up-right, right, down-right,
     * down, down-left, left, up-left, each a 45 degree sector.
     */
    public int get8Direction() {
        if (Math.hypot(positionX, positionY) < minDistance) {
            return 0;
        }
        // Degrees counter-clockwise from right, screen y pointing down: up is 90.
        double angle = Math.toDegrees(Math.atan2(-positionY, positionX));
        int sector = (int) Math.round(angle / 45);
        return (10 - sector) % 8 + 1;
    }
}
