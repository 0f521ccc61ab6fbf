/*
 * Toggles an EditText between masked and plain text on each click, tinting the button green while
 * the text is visible and clearing the tint once it is masked again.
 */
package it.zalvanex.bitride.listeners;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import it.zalvanex.bitride.R;

public class ChangePasswordEditTextOnClickListener implements View.OnClickListener {

    private EditText inputField;
    private ImageButton imageButton;
    private Context context;
    /**
     * Starts true, so the first click reveals the text; the field must start masked or every click
     * shows the opposite state.
     */
    private boolean hidden = true;

    public ChangePasswordEditTextOnClickListener(Context context, EditText inputField, ImageButton imageButton) {
        this.inputField =  inputField;
        this.imageButton = imageButton;
        this.context     = context;
    }


    @Override
    public void onClick(View view) {

        if(hidden) {
            this.inputField.setTransformationMethod(null);
            imageButton.setColorFilter(context.getResources().getColor(R.color.zalvanex_green));
        }
        else {
            this.inputField.setTransformationMethod(new PasswordTransformationMethod());
            imageButton.setColorFilter(null);
        }

        // Puts the cursor back at the end after the field is redrawn with the new transformation.
        this.inputField.setSelection(this.inputField.getText().length());

        hidden = !hidden;
    }

}
