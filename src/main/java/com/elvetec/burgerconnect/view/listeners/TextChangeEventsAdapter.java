package com.elvetec.burgerconnect.view.listeners;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * An adapter class of {@link TextWatcher} interface.
 */
public abstract class TextChangeEventsAdapter implements TextWatcher
{
    //PUBLIC OVERRIDDEN/IMPLEMENTED METHODS
    /**
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override public void afterTextChanged(Editable s)
    {
    }
}
