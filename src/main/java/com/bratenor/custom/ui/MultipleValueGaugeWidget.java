/*
 * Draws a horizontal gauge of four adjacent segments whose widths are proportional to four
 * cumulative values, with a bitmap marker and a formatted label painted over it at a marker value.
 * Each constructor inflates a child layout and caches its value views, text views and no-data
 * view; the attribute-reading constructors then apply values, texts, sizes and backgrounds from
 * XML. setValues turns the thresholds into segment widths as fractions of the fourth value times
 * the inflated view's width, then re-derives the marker's x position. dispatchDraw re-runs
 * setValues on every draw pass before painting the marker over the children. noMeasurements swaps
 * the text row for a no-data view; while that flag is set, setValues returns early and no marker
 * is drawn.
 */
package com.bratenor.custom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wefiuilibs.R;

import java.security.InvalidParameterException;

/**
 * FrameLayout host that adds exactly one child, the inflated gauge layout, and paints the marker
 * in dispatchDraw so it lands on top of that child.
 */
public class MultipleValueGaugeWidget extends FrameLayout {

    /**
     * Number views, one per segment; the first is widened and the fourth narrowed by the marker
     * offset.
     */
    private TextView m_firstValueView;
    private TextView m_secondValueView;
    private TextView m_thirdValueView;
    private TextView m_fourthValueView;

    /**
     * Label views, one per segment, sized to the plain segment widths; the first one's top is the
     * marker's vertical anchor.
     */
    private TextView m_firstTextView;
    private TextView m_secondTextView;
    private TextView m_thirdTextView;
    private TextView m_fourthTextView;

    /**
     * Shown in place of the four label views after noMeasurements(true).
     */
    private TextView m_noDataView;

    /**
     * Root of the inflated layout; its width is the full gauge length that every segment width and
     * the marker position are scaled against.
     */
    private View m_gaugeWidgetView;

    private Paint m_markerTextPaint;

    /**
     * Cumulative thresholds: each segment runs from the previous value to its own, and the fourth
     * value is the full scale. For example, values 2, 4, 6, 8 on a 400px gauge give four 100px
     * segments.
     */
    private float m_firstValue;
    private float m_secondValue;
    private float m_thirdValue;
    private float m_fourthValue;

    /**
     * Marker x in pixels, used as the centre of both the bitmap and its label; it stays 30 until
     * setMarkerValue runs.
     */
    private int m_markerPosition = 30;
    private float m_markerValue;
    private Bitmap m_marker;

    /**
     * Set only by noMeasurements; when true, setValues changes nothing and dispatchDraw skips the
     * marker.
     */
    private boolean m_noMeasurements = false;

    public MultipleValueGaugeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before initAttributes, because every attribute setter writes
        // to the cached views and the marker paint.
        prepareLayout(context);
        initAttributes(attrs);
    }

    public MultipleValueGaugeWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prepareLayout(context);
        initAttributes(attrs);
    }

    public MultipleValueGaugeWidget(Context context) {
        super(context);
        // Reads no attributes, so the four values and the marker value stay 0 and the marker paint
        // keeps its default text size until setters are called.
        prepareLayout(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the marker and its label sit on top of them.
        super.dispatchDraw(canvas);

        // With no arguments, setValues keeps the stored values and only redoes the width math
        // against the current width. This lets the widths catch up once layout has given the
        // inflated view a real size.
        setValues();

        if (!m_noMeasurements) {
            // Draw marker.
            int heightOffset = findViewById(R.id.firstText).getTop();

            float factor = getResources().getDisplayMetrics().density;
            // The label baseline sits 6dp above the marker top. Example: density 2 and top 40 give
            // 40 − 12 + 0.5 = 28.5px.
            float markerTextHeight = heightOffset - 6 * factor + 0.5f;

            // Subtracting half the bitmap width, using integer division, centres the bitmap on
            // m_markerPosition.
            canvas.drawBitmap(m_marker, m_markerPosition - m_marker.getWidth() / 2, heightOffset, null);

            // Draw marker text.
            String markerText = String.format(getResources().getString(R.string.multipleValueGaugeMarkerText), m_markerValue);

            float markerTextWidth = m_markerTextPaint.measureText(markerText);
            // Offsetting by half the measured text width centres the label on the same x as the
            // bitmap.
            canvas.drawText(markerText, m_markerPosition - markerTextWidth / 2, markerTextHeight, m_markerTextPaint);
        }
    }

    /**
     * Set marker value.
     *
     * @param valueToSet Value to set.
     */
    public void setMarkerValue(float valueToSet) {
        m_markerValue = valueToSet;
        // The position is the marker value as a fraction of the fourth value, times the gauge
        // width. Example: 6.4 of 8 on a 400px gauge gives 320px. Before layout the width is 0, so
        // the position is 0 until setValues runs again during drawing.
        m_markerPosition = (int) (((double) (valueToSet / m_fourthValue)) * m_gaugeWidgetView.getWidth());
    }

    /**
     * Set gauge values.
     * Indexing from 0 to 3.
     *
     * @param valuesToSet Values to set.
     */
    public void setValues(int... valuesToSet) {
        int valArrayLength = valuesToSet.length;

        // More than four values throws before any state changes.
        if (valArrayLength > 4)
            throw new InvalidParameterException();

        // The length check above still runs in no-data mode; only the updates are skipped.
        if (m_noMeasurements)
            return;

        // Values fill slots from the first onward. Passing fewer than four leaves the later stored
        // values unchanged, so a call with none only recomputes widths.
        if (valArrayLength > 0)
            m_firstValue = valuesToSet[0];
        if (1 < valArrayLength)
            m_secondValue = valuesToSet[1];
        if (2 < valArrayLength)
            m_thirdValue = valuesToSet[2];
        if (3 < valArrayLength)
            m_fourthValue = valuesToSet[3];

        double gaugeViewLength = m_gaugeWidgetView.getWidth();
        // getDimension returns the resource in pixels. The result is multiplied by density, and
        // 0.5 is added so the later int truncation rounds.
        double valueToMarkerOffset = getResources().getDimension(R.dimen.wefiCustomMultipleValueGaugeMarkerValuePositionOffset) *
                getResources().getDisplayMetrics().density + 0.5f;

        float firstValueTemp = m_firstValue;
        float fourthValueTemp = m_fourthValue;
        float secondValueTemp = m_secondValue;
        float thirdValueTemp = m_thirdValue;

        // The first number view gains the offset and the fourth loses the same amount, so the four
        // number widths still sum to the gauge width, give or take truncation. Example: values 2,
        // 4, 6, 8, width 400 and offset 10 give 110, 100, 100 and 90.
        double width = firstValueTemp / fourthValueTemp * gaugeViewLength;
        m_firstValueView.setWidth((int) (width + valueToMarkerOffset));
        // String.valueOf on a float always includes a decimal part, for example "2.0".
        m_firstValueView.setText(String.valueOf(m_firstValue));

        width = (secondValueTemp - firstValueTemp) / fourthValueTemp * gaugeViewLength;
        m_secondValueView.setWidth((int) width);
        m_secondValueView.setText(String.valueOf(m_secondValue));

        width = (thirdValueTemp - secondValueTemp) / fourthValueTemp * gaugeViewLength;
        m_thirdValueView.setWidth((int) width);
        m_thirdValueView.setText(String.valueOf(m_thirdValue));

        width = (fourthValueTemp - thirdValueTemp) / fourthValueTemp * gaugeViewLength;
        m_fourthValueView.setWidth((int) (width - valueToMarkerOffset));
        m_fourthValueView.setText(String.valueOf(m_fourthValue));

        // The label views get the unpadded segment widths, so their edges match the segment
        // boundaries.
        width = firstValueTemp / fourthValueTemp * gaugeViewLength;
        m_firstTextView.setWidth((int) width);

        width = (secondValueTemp - firstValueTemp) / fourthValueTemp * gaugeViewLength;
        m_secondTextView.setWidth((int) width);

        width = (thirdValueTemp - secondValueTemp) / fourthValueTemp * gaugeViewLength;
        m_thirdTextView.setWidth((int) width);

        width = (fourthValueTemp - thirdValueTemp) / fourthValueTemp * gaugeViewLength;
        m_fourthTextView.setWidth((int) width);

        // Re-derives the marker x from the stored marker value, against a fourth value and width
        // that may both have changed.
        setMarkerValue(m_markerValue);
    }

    /**
     * Set values text size.
     *
     * @param sizeToSet Values text size to set.
     */
    public void setValuesTextSize(float sizeToSet) {
        // TextView.setTextSize(float) reads the size as scaled pixels (sp).
        m_firstValueView.setTextSize(sizeToSet);
        m_secondValueView.setTextSize(sizeToSet);
        m_thirdValueView.setTextSize(sizeToSet);
        m_fourthValueView.setTextSize(sizeToSet);
    }

    /**
     * Set first text.
     *
     * @param firstTextToSet Text to set.
     */
    public void setFirstText(String firstTextToSet) {
        m_firstTextView.setText(firstTextToSet);
    }

    /**
     * Set second text.
     *
     * @param secondTextToSet Text to set.
     */
    public void setSecondText(String secondTextToSet) {
        m_secondTextView.setText(secondTextToSet);
    }

    /**
     * Set third text.
     *
     * @param thirdTextToSet Text to set.
     */
    public void setThirdText(String thirdTextToSet) {
        m_thirdTextView.setText(thirdTextToSet);
    }

    /**
     * Set fourth text.
     *
     * @param fourthTextToSet Text to set.
     */
    public void setFourthText(String fourthTextToSet) {
        m_fourthTextView.setText(fourthTextToSet);
    }

    /**
     * Set texts
     * Indexing from 0 to 3.
     *
     * @param textsToSet Texts to set.
     */
    public void setTexts(String... textsToSet) {
        // Texts fill slots from the first onward, like setValues; slots beyond the array keep
        // their current text.
        int valArrayLength = textsToSet.length;

        // More than four texts throws before any label changes.
        if (valArrayLength > 4)
            throw new InvalidParameterException();

        if (valArrayLength > 0)
            m_firstTextView.setText(textsToSet[0]);
        if (1 < valArrayLength)
            m_secondTextView.setText(textsToSet[1]);
        if (2 < valArrayLength)
            m_thirdTextView.setText(textsToSet[2]);
        if (3 < valArrayLength)
            m_fourthTextView.setText(textsToSet[3]);
    }

    /**
     * Set texts size.
     *
     * @param textsSizeToSet Texts size to set.
     */
    public void setTextsSize(float textsSizeToSet) {
        m_firstTextView.setTextSize(textsSizeToSet);
        m_secondTextView.setTextSize(textsSizeToSet);
        m_thirdTextView.setTextSize(textsSizeToSet);
        m_fourthTextView.setTextSize(textsSizeToSet);

        // The no-data view shares the label text size so it matches the row it replaces.
        m_noDataView.setTextSize(textsSizeToSet);
    }

    /**
     * Set background resources (drawable) of all texts.
     * Indexing from 0 to 3.
     *
     * @param backgroundsToSet Background resources to set.
     */
    public void setTextsBackgroundResource(int... backgroundsToSet) {
        int resourceArrayLength = backgroundsToSet.length;

        // The same positional rule applies: extra entries throw, and missing ones leave later
        // views untouched.
        if (resourceArrayLength > 4)
            throw new InvalidParameterException();

        if (resourceArrayLength > 0)
            m_firstTextView.setBackgroundResource(backgroundsToSet[0]);
        if (1 < resourceArrayLength)
            m_secondTextView.setBackgroundResource(backgroundsToSet[1]);
        if (2 < resourceArrayLength)
            m_thirdTextView.setBackgroundResource(backgroundsToSet[2]);
        if (3 < resourceArrayLength)
            m_fourthTextView.setBackgroundResource(backgroundsToSet[3]);
    }

    /**
     * Set background resource (drawable) of first text view.
     *
     * @param backgroundToSet Background resource to set.
     */
    public void setFirstTextBackgroundResource(int backgroundToSet) {
        m_firstTextView.setBackgroundResource(backgroundToSet);
    }

    /**
     * Set background resource (drawable) of second text view.
     *
     * @param backgroundToSet Background resource to set.
     */
    public void setSecondTextBackgroundResource(int backgroundToSet) {
        m_secondTextView.setBackgroundResource(backgroundToSet);
    }

    /**
     * Set background resource (drawable) of third text view.
     *
     * @param backgroundToSet Background resource to set.
     */
    public void setThirdTextBackgroundResource(int backgroundToSet) {
        m_thirdTextView.setBackgroundResource(backgroundToSet);
    }

    /**
     * Set background resource (drawable) of fourth text view.
     *
     * @param backgroundToSet Background resource to set.
     */
    public void setFourthTextBackgroundResource(int backgroundToSet) {
        m_fourthTextView.setBackgroundResource(backgroundToSet);
    }

    /**
     * Set background resource (drawable) of no data text view.
     *
     * @param backgroundToSet Background resource to set.
     */
    public void setNoDataBackgroundResource(int backgroundToSet) {
        m_noDataView.setBackgroundResource(backgroundToSet);
    }

    /**
     * Set background color of all texts.
     * Indexing from 0 to 3.
     *
     * @param backgroundsToSet Background colors to set.
     */
    public void setTextsBackgroundColor(int... backgroundsToSet) {
        int colorArrayLength = backgroundsToSet.length;

        // More than four colors throws before any background changes.
        if (colorArrayLength > 4)
            throw new InvalidParameterException();

        if (colorArrayLength > 0)
            m_firstTextView.setBackgroundColor(backgroundsToSet[0]);
        if (1 < colorArrayLength)
            m_secondTextView.setBackgroundColor(backgroundsToSet[1]);
        if (2 < colorArrayLength)
            m_thirdTextView.setBackgroundColor(backgroundsToSet[2]);
        if (3 < colorArrayLength)
            m_fourthTextView.setBackgroundColor(backgroundsToSet[3]);
    }

    /**
     * Set background color of first text view.
     *
     * @param backgroundToSet Background color to set.
     */
    public void setFirstTextBackgroundColor(int backgroundToSet) {
        m_firstTextView.setBackgroundColor(backgroundToSet);
    }

    /**
     * Set background color of second text view.
     *
     * @param backgroundToSet Background color to set.
     */
    public void setSecondTextBackgroundColor(int backgroundToSet) {
        m_secondTextView.setBackgroundColor(backgroundToSet);
    }

    /**
     * Set background color of third text view.
     *
     * @param backgroundToSet Background color to set.
     */
    public void setThirdTextBackgroundColor(int backgroundToSet) {
        m_thirdTextView.setBackgroundColor(backgroundToSet);
    }

    /**
     * Set background color of fourth text view.
     *
     * @param backgroundToSet Background color to set.
     */
    public void setFourthTextBackgroundColor(int backgroundToSet) {
        m_fourthTextView.setBackgroundColor(backgroundToSet);
    }

    /**
     * Set background color of no data text view.
     *
     * @param backgroundToSet Background color to set.
     */
    public void setNoDataBackgroundColor(int backgroundToSet) {
        m_noDataView.setBackgroundColor(backgroundToSet);
    }

    /**
     * Switch between the no measurements text and the gauge values.
     */
    public void noMeasurements(boolean noData, int... valuesToSet) {
        // The length check runs even when noData is true, although the values are then ignored.
        if (valuesToSet.length > 4)
            throw new InvalidParameterException();

        if (noData) {
            m_firstTextView.setVisibility(GONE);
            m_secondTextView.setVisibility(GONE);
            m_thirdTextView.setVisibility(GONE);
            m_fourthTextView.setVisibility(GONE);
            // Only the label row is swapped for the no-data view; the number views keep their
            // visibility.
            m_noDataView.setVisibility(VISIBLE);

            m_noMeasurements = true;
        } else {
            m_firstTextView.setVisibility(VISIBLE);
            m_secondTextView.setVisibility(VISIBLE);
            m_thirdTextView.setVisibility(VISIBLE);
            m_fourthTextView.setVisibility(VISIBLE);
            m_noDataView.setVisibility(GONE);

            // The flag is cleared before setValues so that call is not skipped by its early
            // return.
            m_noMeasurements = false;

            // With no values passed, the stored values are kept and laid out again on the next
            // draw pass.
            if (valuesToSet.length > 0)
                setValues(valuesToSet);
        }
    }

    private void prepareLayout(Context context) {
        // Inflate view.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, so its root layout_ attributes are dropped and
        // addView gives it FrameLayout's default layout params.
        m_gaugeWidgetView = inflater.inflate(R.layout.multiple_value_gauge_layout, null);

        addView(m_gaugeWidgetView);

        // Get views.
        m_firstValueView = m_gaugeWidgetView.findViewById(R.id.firstValue);
        m_secondValueView = m_gaugeWidgetView.findViewById(R.id.secondValue);
        m_thirdValueView = m_gaugeWidgetView.findViewById(R.id.thirdValue);
        m_fourthValueView = m_gaugeWidgetView.findViewById(R.id.fourthValue);

        m_firstTextView = m_gaugeWidgetView.findViewById(R.id.firstText);
        m_secondTextView = m_gaugeWidgetView.findViewById(R.id.secondText);
        m_thirdTextView = m_gaugeWidgetView.findViewById(R.id.thirdText);
        m_fourthTextView = m_gaugeWidgetView.findViewById(R.id.fourthText);

        m_noDataView = m_gaugeWidgetView.findViewById(R.id.noData);

        // The marker label paint is gray with synthetic bold; initAttributes sets its size.
        m_markerTextPaint = new Paint();
        m_markerTextPaint.setColor(Color.GRAY);
        m_markerTextPaint.setFakeBoldText(true);

        // The marker bitmap is decoded once here and reused on every draw.
        m_marker = BitmapFactory.decodeResource(getResources(), R.drawable.multiple_value_gauge_marker);
    }

    private void initAttributes(AttributeSet attrs) {
        // The TypedArray is read by the helpers below and must be recycled only after they finish.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.MultipleValueGaugeWidget);

        // Defaults of 1.0 put every threshold at full scale, so the first segment takes the whole
        // width and the other three are zero wide.
        m_firstValue = arr.getFloat(R.styleable.MultipleValueGaugeWidget_firstValue, 1.0f);
        m_secondValue = arr.getFloat(R.styleable.MultipleValueGaugeWidget_secondValue, 1.0f);
        m_thirdValue = arr.getFloat(R.styleable.MultipleValueGaugeWidget_thirdValue, 1.0f);
        m_fourthValue = arr.getFloat(R.styleable.MultipleValueGaugeWidget_fourthValue, 1.0f);

        // This runs before layout, while the gauge width is still 0; dispatchDraw recomputes the
        // real widths later.
        setValues();

        // The marker value defaults to 6.4 when the attribute is absent.
        setMarkerValue(arr.getFloat(R.styleable.MultipleValueGaugeWidget_markerValue, 6.4f));

        // The attributes come in pixels, the setters take scaled pixels (sp), 10 by default.
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // The attribute arrives in pixels and is divided back to sp for the setter. Example:
        // scaledDensity 2 and 30px give 15sp; when absent, the default works out to 10sp.
        setValuesTextSize(arr.getDimension(R.styleable.MultipleValueGaugeWidget_valuesTextSize, 10.0f * scaledDensity) / scaledDensity);

        setTexts(arr.getString(R.styleable.MultipleValueGaugeWidget_firstText), arr.getString(R.styleable.MultipleValueGaugeWidget_secondText),
                arr.getString(R.styleable.MultipleValueGaugeWidget_thirdText), arr.getString(R.styleable.MultipleValueGaugeWidget_fourthText));

        setTextsSize(arr.getDimension(R.styleable.MultipleValueGaugeWidget_textsSize, 10.0f * scaledDensity) / scaledDensity);

        // The marker label size goes straight to Paint in pixels, with no sp conversion, and
        // defaults to 16px.
        m_markerTextPaint.setTextSize(arr.getDimension(R.styleable.MultipleValueGaugeWidget_markerTextSize, 16.0f));

        setBackgroundsFromAttributes(arr);
        arr.recycle();
    }

    private void setBackgroundsFromAttributes(TypedArray arr) {
        int backgroundResource;
        int backgroundColor;

        // Each background attribute may be either a drawable reference or a color. The resource id
        // is tried first and the color only if there is none, with -1 meaning absent for both
        // lookups.
        backgroundResource = arr.getResourceId(R.styleable.MultipleValueGaugeWidget_firstTextBackground, -1);
        if (backgroundResource == -1) {
            backgroundColor = arr.getColor(R.styleable.MultipleValueGaugeWidget_firstTextBackground, -1);
            if (backgroundColor != -1) {
                setFirstTextBackgroundColor(backgroundColor);
            }
        } else {
            setFirstTextBackgroundResource(backgroundResource);
        }

        backgroundResource = arr.getResourceId(R.styleable.MultipleValueGaugeWidget_secondTextBackground, -1);
        if (backgroundResource == -1) {
            backgroundColor = arr.getColor(R.styleable.MultipleValueGaugeWidget_secondTextBackground, -1);
            if (backgroundColor != -1) {
                setSecondTextBackgroundColor(backgroundColor);
            }
        } else {
            setSecondTextBackgroundResource(backgroundResource);
        }

        backgroundResource = arr.getResourceId(R.styleable.MultipleValueGaugeWidget_thirdTextBackground, -1);
        if (backgroundResource == -1) {
            backgroundColor = arr.getColor(R.styleable.MultipleValueGaugeWidget_thirdTextBackground, -1);
            if (backgroundColor != -1) {
                setThirdTextBackgroundColor(backgroundColor);
            }
        } else {
            setThirdTextBackgroundResource(backgroundResource);
        }

        backgroundResource = arr.getResourceId(R.styleable.MultipleValueGaugeWidget_fourthTextBackground, -1);
        if (backgroundResource == -1) {
            backgroundColor = arr.getColor(R.styleable.MultipleValueGaugeWidget_fourthTextBackground, -1);
            if (backgroundColor != -1) {
                setFourthTextBackgroundColor(backgroundColor);
            }
        } else {
            setFourthTextBackgroundResource(backgroundResource);
        }

        // The no-data view follows the same rule: a drawable reference first, then a color.
        backgroundResource = arr.getResourceId(R.styleable.MultipleValueGaugeWidget_noDataBackground, -1);
        if (backgroundResource == -1) {
            backgroundColor = arr.getColor(R.styleable.MultipleValueGaugeWidget_noDataBackground, -1);
            if (backgroundColor != -1) {
                setNoDataBackgroundColor(backgroundColor);
            }
        } else {
            setNoDataBackgroundResource(backgroundResource);
        }
    }
}
