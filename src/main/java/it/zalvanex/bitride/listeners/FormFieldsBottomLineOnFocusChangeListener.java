/*
 * Colors a form field's underline view green while the field has focus and the regular underline
 * color otherwise, then passes the same focus event on to an optional wrapped listener, so a
 * caller can still react to focus changes.
 */
package it.zalvanex.bitride.listeners;

import android.content.Context;
import android.view.View;

import it.zalvanex.bitride.R;

public class FormFieldsBottomLineOnFocusChangeListener implements View.OnFocusChangeListener {

    private View bottomLineView;
    private Context context;
    /**
     * Null when the two-argument constructor is used, and then only the underline changes.
     */
    private View.OnFocusChangeListener internalOnFocusChangeListener;

    public FormFieldsBottomLineOnFocusChangeListener(Context context, View bottomLineView) {
        this.bottomLineView = bottomLineView;
        this.context = context;
    }

    public FormFieldsBottomLineOnFocusChangeListener(Context context, View bottomLineView, View.OnFocusChangeListener internalOnFocusChangeListener) {
        this.bottomLineView = bottomLineView;
        this.context = context;
        this.internalOnFocusChangeListener = internalOnFocusChangeListener;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A null bottom line is skipped, so the listener can also serve only to forward events.
        if(this.bottomLineView != null) {
            this.bottomLineView.setBackgroundColor(hasFocus ? context.getResources().getColor(R.color.zalvanex_green) : context.getResources().getColor(R.color.forms_underline_bar));
        }
        if(this.internalOnFocusChangeListener != null) {
            internalOnFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

}
