/*
 * Shows the lock screen: a semicircle progress view whose completion asks the lock controller to
 * unlock the bike, plus a label with the remaining lock time that is refreshed from incoming data.
 * onActivityCreated creates the LockController and wires the listeners, so the unlock flow and
 * updateValuesFromData depend on it having run. A finished unlock posts an UnlockedEvent on the
 * default EventBus, and the menu button posts an OpenMenuRequestEvent. showUnlock switches the tip
 * and icon to the unlocked state, and customizeForDeviceTypeAndCustomer applies customer-specific
 * colours, fonts and icons.
 */
package it.zalvanex.bitride.fragments.lock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.LockController;
import it.zalvanex.bitride.custom_ui.SemiCircleProgressView;
import it.zalvanex.bitride.events.OpenMenuRequestEvent;
import it.zalvanex.bitride.events.UnlockedEvent;
import it.zalvanex.bitride.fragments.BaseDashboardSettingsInfoFragment;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.utils.SpartaFonts;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LockFragment extends BaseDashboardSettingsInfoFragment {

    //region Views

    @BindView(R.id.lock_menu_btn_container)
    PercentRelativeLayout menuBtnContainer;

    @BindView(R.id.lock_menu_btn)
    ImageButton menuBtn;

    @BindView(R.id.lock_image)
    ImageView image;

    @BindView(R.id.lock_image_semicircleprogress)
    SemiCircleProgressView semiCircleProgressView;

    @BindView(R.id.lock_time_remaining_lbl)
    TextView timeRemainingLbl;

    @BindView(R.id.lock_tip_lbl)
    TextView lockTipLbl;

    //endregion

    //region Members

    private LockController lockController;

    //endregion

    //region Life cycle

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lockController = new LockController();

        // One listener serves both the container and the button, so a tap anywhere in the
        // container opens the menu.
        View.OnClickListener onMenuClick = (v) -> EventBus.getDefault().post(new OpenMenuRequestEvent());
        menuBtnContainer.setOnClickListener(onMenuClick);
        menuBtn.setOnClickListener(onMenuClick);

        // The listener also receives completed=false; only a completed progress starts the unlock.
        semiCircleProgressView.setOnSemiCircleProgressBarChangeListener((completed) -> {
            if (completed) {
                // When no bike is known, the dialog colour falls back to the ZALVANEX customer
                // colour.
                this.showProgressDialogWithTitleAndMessage(R.drawable.icon_loading,
                                                           null,
                                                           String.format(Locale.getDefault(), this.getString(R.string.lock_unlocking_progress_message),
                                                                         this.lockController.getActualDeviceType().getPrettyName()),
                                                           Customizer.colorForCustomer(this.getContext(), (this.lockController.getActualBike() != null ?
                                                                                                this.lockController.getActualBike().getCustomer() : Customer.ZALVANEX)));

                // The unlock result comes through three callbacks: emitted values are ignored, an
                // error shows a generic alert, and completion hides the dialog and announces the
                // unlock.
                this.lockController
                        .requireUnlock()
                        .subscribe(v -> {
                            //Nothing to do
                        }, t -> {
                            // The callbacks can arrive after the fragment has been detached; in
                            // that case no dialog is touched and nothing else happens.
                            if (!this.isAdded()) {
                                return;
                            }
                            this.hideProgressDialog();
                            this.showAlertDialog(R.drawable.icon_feedback_negative,
                                                 this.getString(R.string.generic_error_title),
                                                 this.getString(R.string.generic_error_message));
                        }, () -> {
                            // On completion the dialog is hidden only while the fragment is
                            // attached, but UnlockedEvent is posted either way, so subscribers
                            // learn of the unlock even if this screen is gone.
                            if (this.isAdded()) {
                                this.hideProgressDialog();
                            }
                            EventBus.getDefault().post(new UnlockedEvent());
                        });
            }
        });

        // Touches on the tip label are forwarded to the progress view and consumed, so the label
        // works as part of the unlock gesture area.
        lockTipLbl.setOnTouchListener((v, event) -> {
            semiCircleProgressView.dispatchTouchEvent(event);
            return true;
        });
    }

    public void showUnlock() {
        // Posting to the UI thread lets this be called from any thread, and the canUpdateUI check
        // then skips the change if the views are gone.
        ThreadUtils.runOnUiThread(() -> {
            if (canUpdateUI()) {
                lockTipLbl.setText(getString(R.string.lock_unlocked_title));
                // Sparta gets its own unlocked icon, and every other customer gets the common one.
                image.setImageResource(customer == Customer.SPARTA ? R.drawable.icon_unlock_big_sparta : R.drawable.icon_unlock_big);
            }
        });
    }

    //endregion

    //region Customization

    @Override
    public boolean canUpdateUI() {
        // timeRemainingLbl is nulled by the view binding's unbind, so this returns false after
        // unbinding even when the base check passes.
        return super.canUpdateUI() && timeRemainingLbl != null;
    }

    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();

        if (canUpdateUI()) {
            int color;
            // ZALVANEX uses the fixed zalvanex_green resource here rather than the Customizer colour.
            switch (customer) {
                case ZALVANEX:
                    color = getResources().getColor(R.color.zalvanex_green);
                    break;
                default:
                    color = Customizer.colorForCustomer(getContext(), customer);
                    break;
            }

            // The same colour tints both the time label and the progress arc.
            timeRemainingLbl.setTextColor(color);
            semiCircleProgressView.setColor(color);

            if (customer == Customer.SPARTA) {
                timeRemainingLbl.setTypeface(SpartaFonts.getRegularTypeface(getContext()));
                lockTipLbl.setTypeface(SpartaFonts.getSemiBoldTypeface(getContext()));

                setTextSizeWithDimensionResourceIdToLabel(timeRemainingLbl, R.dimen.font_size_17);
                setTextSizeWithDimensionResourceIdToLabel(lockTipLbl, R.dimen.font_size_18);

                // Sparta swaps in its own lock drawable instead of tinting it; other customers
                // keep the layout image, tinted with the colour filter.
                image.setImageResource(R.drawable.icon_lock_big_sparta);
            }
            else {
                timeRemainingLbl.setTypeface(book);
                lockTipLbl.setTypeface(semiBold);

                setTextSizeWithDimensionResourceIdToLabel(timeRemainingLbl, R.dimen.font_size_17);
                setTextSizeWithDimensionResourceIdToLabel(lockTipLbl, R.dimen.font_size_18);

                image.setColorFilter(color);
            }
        }
    }

    //endregion

    //region Data handling

    @Override
    public void updateValuesFromData(DataModelInterface dataModel) {
        super.updateValuesFromData(dataModel);

        // Data may arrive off the UI thread, so the label update is posted there. The
        // lock_elapsed_time format string receives getActualLockPossibleTime() under the device's
        // default locale.
        ThreadUtils.runOnUiThread(() -> {
            if (canUpdateUI()) {
                timeRemainingLbl.setText(String.format(Locale.getDefault(), getString(R.string.lock_elapsed_time), lockController.getActualLockPossibleTime()));
            }
        });
    }

    //endregion

    //region Getters

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_lock;
    }

    //endregion
}
