/*
 * Provides a Button whose look comes from radiusButton XML attributes: the text, the text color
 * and size, and a rounded background of a chosen color and corner radius. The two constructors
 * that receive attributes run init, which reads each value with a default and applies it. The
 * context-only constructor skips init and keeps the plain Button appearance.
 */
package com.drabetia;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class Radius_Button extends Button {

    private String btnText;
    private Float btnRadius;
    private Integer btnColor;
    private Integer textColor;
    private Float textSize;

    public Radius_Button(Context context) {
        super(context);
    }

    public Radius_Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Radius_Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Unset attributes fall back to defaults: the two parsed colors below, a 3 pixel radius
        // and an 18 pixel text size, since getDimension returns its default value unconverted.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.radiusButton);
        btnText = typedArray.getString(R.styleable.radiusButton_text);
        int defaultBgcolor = Color.parseColor("#1E88E5");
        int defaultTextcolor = Color.parseColor("#ffffff");
        btnColor = typedArray.getColor(R.styleable.radiusButton_bg_color,defaultBgcolor);
        textColor = typedArray.getColor(R.styleable.radiusButton_text_color,defaultTextcolor);
        btnRadius = typedArray.getDimension(R.styleable.radiusButton_radius,3);
        textSize = typedArray.getDimension(R.styleable.radiusButton_text_size,18);

        setTextColor(textColor);
        setText(btnText);
        // The dimension is already in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


        // Rounded background filled with the configured color.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(btnRadius);
        shape.setColor(btnColor);
        setBackground(shape);


        // Hands the TypedArray back to the framework once every value has been read; it must not
        // be used after this.
        typedArray.recycle();
    }


}
