package com.elvetec.burgerconnect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A {@link RadioGroup} shown as a segmented control: once its buttons are inflated, the first
 * gets the left segment background, the last the right one and those in between the middle one.
 * A single button gets the middle segment.
 */
public class SegmentedRadioGroup extends RadioGroup
{
    //CONSTRUCTORS
    public SegmentedRadioGroup(Context context)
    {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //PROTECTED OVERRIDDEN METHODS
    /**
     * @see android.view.View#onFinishInflate()
     */
    @Override protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Children declared in the layout XML are only present once inflation has finished, not in
        // the constructors. Buttons added later get no segment background.
        changeButtonsBackgrounds();
    }

    //PRIVATE METHODS
    /** Gives the radio buttons of the group their segment backgrounds. */
    private void changeButtonsBackgrounds()
    {
        // The buttons are counted first so that the last one can be recognised. Children that are
        // not RadioButtons are skipped and don't count.
        int count = getChildCount();
        int buttonsCount = 0;

        for (int i = 0; i < count; i++)
        {
            if (getChildAt(i) instanceof RadioButton)
            {
                buttonsCount++;
            }
        }

        int buttonIndex = 0;

        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);

            if (!(child instanceof RadioButton))
            {
                continue;
            }

            // Checked first, because with one button index 0 would otherwise get the left segment.
            // Three buttons give left, middle, right; two give left, right.
            if (buttonsCount == 1)
            {
                child.setBackgroundResource(R.drawable.segment_radio_middle);
            }
            else if (buttonIndex == 0)
            {
                child.setBackgroundResource(R.drawable.segment_radio_left);
            }
            else if (buttonIndex == buttonsCount - 1)
            {
                child.setBackgroundResource(R.drawable.segment_radio_right);
            }
            else
            {
                child.setBackgroundResource(R.drawable.segment_radio_middle);
            }

            buttonIndex++;
        }
    }
}
