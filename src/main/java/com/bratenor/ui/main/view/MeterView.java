/*
 * Draws a horizontal meter: the current value as text at the left edge, then a filled rounded bar
 * whose length is a percentage of the space to the text's right. setValue, setMaxValue and
 * setPercentage keep value, max, percentage and text in step, and each one invalidates and
 * requests layout. On every draw, calculateDimensions rebuilds the text position and the bar
 * rectangle from the current size. init reads the starting state from the MeterView styled
 * attributes.
 */
package com.bratenor.ui.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wefiuilibs.R;

public class MeterView extends View {



    @SuppressWarnings("FieldCanBeLocal")
    private RectF m_meterRect;
    /**
     * Bar thickness in pixels. calculateDimensions uses it for the bar's vertical extent, centred
     * on the view's middle, not for its horizontal length.
     */
    private int m_meterWidth = 20;
    private int m_meterTextSize = 30;
    /**
     * Whole percent, truncated, that sets the bar's length; it is recomputed whenever the value or
     * the max changes.
     */
    private int m_meterPercentage;
    private int m_meterColor;
    private int m_meterTextCoordinateX;
    private int m_meterTextCoordinateY;
    /**
     * A single fill paint draws both the text and the bar, so both take m_meterColor.
     */
    private Paint m_meterPaint;

    /**
     * init reads this as -1 when the value attribute is absent, then replaces it with the
     * percentage of the max.
     */
    private double m_meterValue;

    /**
     * A negative max, such as the -1 left by init without a maxValue attribute, makes setValue and
     * setPercentage use 100.
     */
    private double m_meterMaxValue;

    private String m_meterValueText;


    public MeterView(Context context) {
        super(context);
        init(context, null);
    }

    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Asks for 40 by 40 pixels unless the parent fixes or caps the size: EXACTLY 300 gives 300,
     * AT_MOST 300 gives 40, AT_MOST 30 gives 30, and UNSPECIFIED gives 40.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = 40;
        int desiredHeight = 40;

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == View.MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == View.MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * The geometry depends on getWidth, getHeight and the current text, so it is recomputed before
     * each draw; the text is drawn first, then the bar to its right with corner radius 10.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        calculateDimensions();

        canvas.drawText(m_meterValueText, m_meterTextCoordinateX, m_meterTextCoordinateY, m_meterPaint);
        canvas.drawRoundRect(m_meterRect, 10, 10, m_meterPaint);

    }

    /**
     * Stores the value and its text, then derives the percentage from the max: 30 of 120 gives 25,
     * and 33.3 of 100 truncates to 33. requestLayout reruns measurement as well as the redraw.
     */
    public void setValue(double value) {
        if (m_meterMaxValue < 0) {
            m_meterMaxValue = 100;
        }
        this.m_meterValue = value;
        this.m_meterValueText = String.valueOf(value);
        this.m_meterPercentage = (int) ((this.m_meterValue * 100 / m_meterMaxValue));
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Keeps the current value and rescales the percentage, so a value of 30 with a new max of 60
     * becomes 50. Unlike setValue, it leaves a negative max as given.
     */
    public void setMaxValue(double max) {
        this.m_meterMaxValue = max;
        this.m_meterPercentage = (int) ((this.m_meterValue * 100 / m_meterMaxValue));
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Sets the percentage and the value it is of the max, shown as the text. A negative max,
     * including the -1 left by init when no maxValue attribute is given, is replaced by 100. For
     * example, 25 percent of 100 gives 25.0.
     */
    public void setPercentage(int percentage) {
        if (m_meterMaxValue < 0) {
            m_meterMaxValue = 100;
        }
        m_meterValue = (percentage / 100.0) * m_meterMaxValue;
        m_meterPercentage = percentage;
        m_meterValueText = String.valueOf(m_meterValue);
        invalidate();
        requestLayout();
    }

    /**
     * Order matters here. Value and max are read first, and the percentage comes from both only
     * when neither is the -1 default (value 30 and max 60 give 50). Otherwise it comes from the
     * percentage attribute, or 50.
     */
    private void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MeterView, 0, 0);
        this.m_meterValue = a.getFloat(R.styleable.MeterView_value, -1);
        this.m_meterMaxValue = a.getFloat(R.styleable.MeterView_maxValue, -1);
        if ((this.m_meterValue != -1) && (this.m_meterMaxValue != -1)) {
            this.m_meterPercentage = (int) (this.m_meterValue * 100 / this.m_meterMaxValue);
        } else {
            this.m_meterPercentage = a.getInteger(R.styleable.MeterView_percentage, 50);
        }
        // Without a value attribute the value is that percentage of the max.
        if (this.m_meterValue == -1) {
            setPercentage(this.m_meterPercentage);
        }
        // The color1 attribute sets the paint color, falling back to a green color resource.
        this.m_meterColor = a.getColor(R.styleable.MeterView_color1, context.getResources().getColor(R.color.wefiGreen));
        // Needed when a value attribute was given, because setPercentage was not called and so did
        // not set the text.
        this.m_meterValueText = String.valueOf(this.m_meterValue);

        m_meterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_meterPaint.setStyle(Paint.Style.FILL);
        m_meterPaint.setColor(m_meterColor);
        m_meterPaint.setTextSize(m_meterTextSize);
        a.recycle();
    }

    /**
     * Places the text at the left padding, near the vertical middle by adding a third of its
     * bounds height, and starts the bar 20 pixels after the text's measured width. The bar spans
     * progress times the remaining width, minus the right padding. With width 400, no padding,
     * text 50 wide and 50 percent, the bar runs from 70 to 235; with height 100 it spans 40 to 60.
     */
    private void calculateDimensions() {
        Rect textBounds = new Rect();
        m_meterPaint.getTextBounds(m_meterValueText, 0, m_meterValueText.length(), textBounds);

        m_meterTextCoordinateX = getPaddingLeft();
        m_meterTextCoordinateY = (getHeight() / 2) + (textBounds.height() / 3);

        double progress = m_meterPercentage / 100.0;

        int meterStartWidthCoordinate = (int) m_meterPaint.measureText(m_meterValueText) + m_meterTextCoordinateX + 20;
        int meterStartHeightCoordinate = (getHeight() / 2) - (m_meterWidth / 2);
        int meterEndWidthCoordinate = (int) (progress * (getWidth() - meterStartWidthCoordinate)) + meterStartWidthCoordinate - getPaddingRight();
        int meterEndHeightCoordinate = m_meterWidth + meterStartHeightCoordinate;
        m_meterRect = new RectF(meterStartWidthCoordinate, meterStartHeightCoordinate, meterEndWidthCoordinate, meterEndHeightCoordinate);

    }
}
