/*
 * Builds a custom alert dialog from one inflated layout, which replaces AlertDialog's own title,
 * message and button views. The nested builder collects every option, and create() hands it to the
 * private constructor. The constructor copies the values and calls createDialog(), which inflates
 * the layout, binds the views, and shows or hides the icon, info icon, progress circle, title,
 * message, extra view and buttons. setupButtons() runs at build time and again from each public
 * button setter, choosing between a one-button and a two-button row. Each button's click chains an
 * optional dismiss with the caller's listener through CompositeOnClickListener.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.lzyzsd.circleprogress.DonutProgress;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The only constructor is private and takes a builder, so instances come from
 * BitrideDialogBuilder.create().
 */
public class BitrideDialog extends AlertDialog {

    /**
     * Field initializers run after the AlertDialog constructor, so getContext() already returns
     * the builder's context here, and both fonts are ready before createDialog() applies them to
     * the labels.
     */
    Typeface book = BitrideFonts.getRegularTypeface(getContext());
    Typeface semiBold = BitrideFonts.getSemiBoldTypeface(getContext());

    /**
     * ButterKnife.bind in createDialog() fills these fields. Each one stays null until then, and
     * the null checks in setTitle, setMessage and setProgress test for that.
     */
    @BindView(R.id.dialog_bitride_circular_progress) DonutProgress circularProgress;
    @BindView(R.id.dialog_bitride_icon) ImageView iconImageView;
    @BindView(R.id.dialog_bitride_info_icon) ImageView infoIconImageView;
    @BindView(R.id.dialog_bitride_title_layout) LinearLayout titleLayout;
    @BindView(R.id.dialog_bitride_title_lbl) TextView titleLbl;
    @BindView(R.id.dialog_bitride_message_lbl) TextView messageLbl;
    @BindView(R.id.dialog_bitride_extra_layout) LinearLayout extraLayout;
    @BindView(R.id.dialog_bitride_buttons_layout) FrameLayout buttonsLayout;
    @BindView(R.id.dialog_bitride_default_layout) LinearLayout defaultLayout;
    @BindView(R.id.dialog_bitride_single_button_layout) LinearLayout singleButtonLinearLayout;
    /**
     * This one label serves as the lone button when exactly one of the two texts is set, taking
     * the text and click of whichever side is present.
     */
    @BindView(R.id.popup_rental_center_lbl) TextView centerButtonLbl;
    @BindView(R.id.dialog_bitride_double_buttons_layout) LinearLayout doubleButtonsLinearLayout;
    @BindView(R.id.popup_rental_left_lbl) TextView leftButtonLbl;
    @BindView(R.id.popup_rental_right_lbl) TextView rightButtonLbl;

    /**
     * Holds the last value passed to setProgress(). It starts at 0, and nothing here bounds it.
     */
    private int progressValue = 0;

    private DialogInterface.OnClickListener listener;

    private Context context;
    /**
     * Drawable resource id. 0, the builder's default, means no icon.
     */
    private final int icon;
    private final boolean iconAnimation;

    private final boolean showInfoIcon;
    private final View.OnClickListener infoIconClickListener;

    private final boolean showCircularProgress;

    private final String title;
    private final String message;
    private final View extraView;

    /**
     * The button fields are not final because the public setters replace them after construction
     * and then rerun setupButtons().
     */
    private String leftButtonText;
    private View.OnClickListener leftButtonClickListener;
    private boolean addLeftDismissListener;

    private String rightButtonText;
    private View.OnClickListener rightButtonClickListener;
    private boolean addRightDismissListener;

    private final boolean cancelable;
    private final boolean isCanceledOnTouchOutside;

    private View pinView;

    /**
     * createDialog() runs at the end and reads only these copies, not the builder, so every field
     * must be assigned before that call.
     */
    private BitrideDialog(BitrideDialog.BitrideDialogBuilder builder) {
        super(builder.context);

        this.context = builder.context;
        this.icon = builder.icon;
        this.iconAnimation = builder.iconAnimation;
        this.showInfoIcon = builder.showInfoIcon;
        this.infoIconClickListener = builder.infoIconClickListener;
        this.showCircularProgress = builder.showCircularProgress;
        this.title = builder.title;
        this.message = builder.message;
        this.extraView = builder.extraView;
        this.leftButtonText = builder.leftButtonText;
        this.leftButtonClickListener = builder.leftButtonClickListener;
        this.addLeftDismissListener = builder.addLeftDismissListener;
        this.rightButtonText = builder.rightButtonText;
        this.rightButtonClickListener = builder.rightButtonClickListener;
        this.addRightDismissListener = builder.addRightDismissListener;
        this.cancelable = builder.cancelable;
        this.isCanceledOnTouchOutside = builder.isCanceledOnTouchOutside;

        createDialog();
    }

    /**
     * The button setters set up the buttons again on the views in place, so a showing dialog
     * changes too. The two-argument form always adds dismiss-on-click, the same default the
     * builder uses.
     */
    public void setLeftButton(String leftButtonText, View.OnClickListener leftButtonClickListener) {
        this.leftButtonText = leftButtonText;
        this.leftButtonClickListener = leftButtonClickListener;
        this.addLeftDismissListener = true;
        setupButtons();
    }

    /**
     * With false, a click only runs the listener and leaves the dialog open, so the listener must
     * dismiss it if needed.
     */
    public void setLeftButton(String leftButtonText, View.OnClickListener leftButtonClickListener, boolean addDismissListener) {
        this.leftButtonText = leftButtonText;
        this.leftButtonClickListener = leftButtonClickListener;
        this.addLeftDismissListener = addDismissListener;
        setupButtons();
    }

    public void setRightButton(String rightButtonText, View.OnClickListener rightButtonClickListener) {
        this.rightButtonText = rightButtonText;
        this.rightButtonClickListener = rightButtonClickListener;
        this.addRightDismissListener = true;
        setupButtons();
    }

    public void setRightButton(String rightButtonText, View.OnClickListener rightButtonClickListener, boolean addRightDismissListener) {
        this.rightButtonText = rightButtonText;
        this.rightButtonClickListener = rightButtonClickListener;
        this.addRightDismissListener = addRightDismissListener;
        setupButtons();
    }

    /** Title and message edits go to this dialog's own labels, which stand in for AlertDialog's. */
    @Override
    public void setTitle(CharSequence title) {
        if (titleLbl != null) titleLbl.setText(title);
    }

    @Override
    public void setMessage(CharSequence message) {
        if (messageLbl != null) messageLbl.setText(message);
    }

    /**
     * The value is kept even when the progress view is missing, so getProgress() still returns it.
     * The message is used as a format string with the progress as its only argument. For example,
     * "Updating %d%%" with 40 becomes "Updating 40%". Until the first call, createDialog() shows
     * the message unformatted. A dialog without a message shows only the circle.
     */
    public void setProgress(int progress) {
        this.progressValue = progress;
        if (circularProgress != null) {
            circularProgress.setProgress(progress);
            if (this.message != null) messageLbl.setText(String.format(Locale.getDefault(), this.message, progress));
        }
    }

    public int getProgress() {
        return this.progressValue;
    }

    private void createDialog() {
        // Inflates the layout once, when the dialog is built.
        View customDialog = LayoutInflater.from(this.context).inflate(R.layout.dialog_bitride, null);
        // Binds every @BindView field to the views inside customDialog. All view access below
        // depends on this coming first.
        ButterKnife.bind(this, customDialog);

        if (this.icon != 0) {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setImageResource(this.icon);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        if (this.iconAnimation) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.loading_rotate_animation);
            // A linear interpolator keeps the rotation speed constant instead of easing in and
            // out.
            rotateAnimation.setInterpolator(new LinearInterpolator());
            iconImageView.startAnimation(rotateAnimation);
        }

        if (this.showInfoIcon) {
            infoIconImageView.setVisibility(View.VISIBLE);
            // With a null listener the icon is shown but does nothing on click, which is what
            // showInfoIcon(true) produces.
            infoIconImageView.setOnClickListener(infoIconClickListener);
        } else {
            infoIconImageView.setVisibility(View.GONE);
        }

        if (this.showCircularProgress) {
            circularProgress.setVisibility(View.VISIBLE);
        } else {
            circularProgress.setVisibility(View.GONE);
        }

        if (this.title != null) {
            titleLbl.setTypeface(semiBold);
            titleLbl.setText(this.title);
        } else {
            // Hides the whole title row, not just the label.
            titleLayout.setVisibility(View.GONE);
        }

        if (this.message != null) {
            messageLbl.setTypeface(book);
            messageLbl.setText(this.message);
        } else {
            messageLbl.setVisibility(View.GONE);
        }

        if (this.extraView != null) {
            extraLayout.setVisibility(View.VISIBLE);
            // addView attaches the caller's view to this layout. Android throws if that view
            // already has a parent.
            extraLayout.addView(this.extraView);
        } else {
            extraLayout.setVisibility(View.GONE);
        }

        setupButtons();

        // These flags are applied to the dialog itself because create() never calls
        // AlertDialog.Builder.create(), so the builder's own stored settings never reach this
        // dialog.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        // Hands the filled layout to AlertDialog as its custom content. This has to happen before
        // the dialog is first shown.
        setView(customDialog);
    }

    private void setupButtons() {
        // With no text on either side, the whole button area is hidden.
        if (this.leftButtonText == null && this.rightButtonText == null) {
            buttonsLayout.setVisibility(View.GONE);
        } else {
            buttonsLayout.setVisibility(View.VISIBLE);
        }

        // True only when exactly one text is set. Left "OK" with right null gives true and the
        // centered label. Both set gives false and two labels. Both null also gives false, but the
        // whole area is already hidden.
        boolean singleButton = (this.leftButtonText != null) ^ (this.rightButtonText != null);
        if (singleButton) {
            doubleButtonsLinearLayout.setVisibility(View.GONE);
            singleButtonLinearLayout.setVisibility(View.VISIBLE);
        } else {
            doubleButtonsLinearLayout.setVisibility(View.VISIBLE);
            singleButtonLinearLayout.setVisibility(View.GONE);
        }

        /* --- LEFT BUTTON --- */
        CompositeOnClickListener compositeLeft = new CompositeOnClickListener();

        if (this.leftButtonText != null) {
            leftButtonLbl.setTypeface(semiBold);
            leftButtonLbl.setText(this.leftButtonText);

            // The left text also goes on the center label for the single-button case. In the
            // two-button case that label is hidden.
            centerButtonLbl.setTypeface(semiBold);
            centerButtonLbl.setText(this.leftButtonText);

            if (addLeftDismissListener == true) {
                // Added before the caller's listener, so the dialog is dismissed first and the
                // caller's code runs after.
                compositeLeft.addOnClickListener(view -> this.dismiss());
            }
            if (leftButtonClickListener != null) {
                compositeLeft.addOnClickListener(leftButtonClickListener);
            }
            leftButtonLbl.setOnClickListener(compositeLeft);
            centerButtonLbl.setOnClickListener(compositeLeft);
        }

        /* --- RIGHT BUTTON --- */
        CompositeOnClickListener compositeRight = new CompositeOnClickListener();

        if (this.rightButtonText != null) {
            rightButtonLbl.setTypeface(semiBold);
            rightButtonLbl.setText(this.rightButtonText);

            // When both sides are set, this overwrites the left values on the center label, which
            // is hidden then. When only the right side is set, it gives the center label its text
            // and click.
            centerButtonLbl.setTypeface(semiBold);
            centerButtonLbl.setText(this.rightButtonText);

            if (addRightDismissListener == true) {
                compositeRight.addOnClickListener(view -> this.dismiss());
            }
            if (rightButtonClickListener != null) {
                compositeRight.addOnClickListener(rightButtonClickListener);
            }
            rightButtonLbl.setOnClickListener(compositeRight);
            centerButtonLbl.setOnClickListener(compositeRight);
        }
    }

    /**
     * Extends AlertDialog.Builder for its setter names only. create() builds a BitrideDialog from
     * these fields alone.
     */
    public static class BitrideDialogBuilder extends AlertDialog.Builder {

        private final Context context;
        private int icon;
        private boolean iconAnimation;
        private boolean showInfoIcon;
        private View.OnClickListener infoIconClickListener;
        private boolean showCircularProgress;
        private String title;
        private String message;
        private View extraView;
        private String leftButtonText;
        private View.OnClickListener leftButtonClickListener;
        private boolean addLeftDismissListener;
        private String rightButtonText;
        private View.OnClickListener rightButtonClickListener;
        private boolean addRightDismissListener;
        /**
         * Cancelable by default, while cancel on touch outside stays off unless set.
         */
        private boolean cancelable = true;
        private boolean isCanceledOnTouchOutside;

        public BitrideDialogBuilder(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public BitrideDialog.BitrideDialogBuilder setIcon(int resId) {
            icon = resId;
            return this;
        }

        public BitrideDialogBuilder showInfoIcon(boolean show) {
            // Passes null, so any info-icon listener set earlier is cleared.
            this.showInfoIcon(show, null);
            return this;
        }

        public BitrideDialogBuilder showInfoIcon(boolean show, @Nullable View.OnClickListener onClickListener) {
            showInfoIcon = show;
            this.infoIconClickListener = onClickListener;
            return this;
        }

        /**
         * Takes a String, so it overloads AlertDialog.Builder's setTitle(CharSequence) rather than
         * overriding it. Only this form stores the title that create() uses.
         */
        public BitrideDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Like setTitle, this String overload is the only form whose value reaches the dialog.
         */
        public BitrideDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public BitrideDialogBuilder setExtraView(View view) {
            this.extraView = view;
            return this;
        }

        public BitrideDialogBuilder setLeftButton(String leftButtonText) {
            // Same as passing a null listener: the button shows the text and dismisses on click
            // with no other action.
            return this.setLeftButton(leftButtonText, null);
        }

        public BitrideDialogBuilder setLeftButton(String leftButtonText, @Nullable View.OnClickListener onClickListener) {
            this.leftButtonText = leftButtonText;
            this.leftButtonClickListener = onClickListener;
            this.addLeftDismissListener = true;
            return this;
        }

        public BitrideDialogBuilder setLeftButton(String leftButtonText, @Nullable View.OnClickListener onClickListener, boolean addDismissListener) {
            this.leftButtonText = leftButtonText;
            this.leftButtonClickListener = onClickListener;
            this.addLeftDismissListener = addDismissListener;
            return this;
        }

        public BitrideDialogBuilder setRightButton(String rightButtonText) {
            return this.setRightButton(rightButtonText, null);
        }

        public BitrideDialogBuilder setRightButton(String rightButtonText, @Nullable View.OnClickListener onClickListener) {
            this.rightButtonText = rightButtonText;
            this.rightButtonClickListener = onClickListener;
            this.addRightDismissListener = true;
            return this;
        }

        public BitrideDialogBuilder setRightButton(String rightButtonText, @Nullable View.OnClickListener onClickListener, boolean addDismissListener) {
            this.rightButtonText = rightButtonText;
            this.rightButtonClickListener = onClickListener;
            this.addRightDismissListener = addDismissListener;
            return this;
        }

        /**
         * Overridden so the dialog gets the flag and the return type stays BitrideDialogBuilder,
         * so chained calls keep this builder's own setters.
         */
        @Override
        public BitrideDialogBuilder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            this.cancelable = cancelable;
            return this;
        }

        /**
         * AlertDialog.Builder has no such setter. The value is stored here and applied by
         * createDialog().
         */
        public BitrideDialogBuilder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        /**
         * Turns on a rotation of the icon view, started once in createDialog().
         */
        public BitrideDialogBuilder setIconAnimation(boolean show) {
            iconAnimation= show;
            return this;
        }

        public BitrideDialogBuilder showCircularProgress(boolean show) {
            this.showCircularProgress = show;
            return this;
        }

        @Override
        public BitrideDialog create() {
            // Each call builds a new dialog with a freshly inflated layout from the current field
            // values.
            return new BitrideDialog(this);
        }
    }

    /**
     * An inner, non-static class, so each instance holds its dialog. It runs its listeners in the
     * order they were added, and a listener added twice runs twice.
     */
    public class CompositeOnClickListener implements View.OnClickListener {
        List<View.OnClickListener> listeners = new ArrayList<>();

        public void addOnClickListener(View.OnClickListener onClickListener) {
            this.listeners.add(onClickListener);
        }

        @Override
        public void onClick(View view) {
            // A listener that throws stops the rest. Since dismiss is added first, the dialog
            // still closes when the caller's listener fails.
            for (View.OnClickListener l : this.listeners) {
                l.onClick(view);
            }
        }
    }

}
