/*
 * Base for screens that show live data from the hub. It inflates the layout a subclass names and
 * makes touches on non-text views hide the soft keyboard. Once the activity exists, it runs the
 * device/customer customization hook and subscribes to the hub's parsed-data stream. Each item
 * from that stream goes to updateValuesFromData, which subclasses override, and a failed stream is
 * logged and subscribed again. onDestroyView ends the subscription before the views are unbound,
 * and it dismisses open dialogs and the keyboard while the view still exists.
 */
package it.zalvanex.bitride.fragments;

import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.BitrideDialogController;
import it.zalvanex.bitride.custom_ui.WarningPopup;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.utils.ViewUtils;

import rx.Subscription;
import rx.functions.Action1;

import timber.log.Timber;

public class BaseDashboardSettingsInfoFragment extends BaseFragment {

    /**
     * Defaults used until setDeviceTypeAndCustomer supplies the real pair.
     */
    public Customer customer = Customer.ZALVANEX;
    public DeviceType deviceType = DeviceType.BIKE;

    Unbinder unbinder;

    public WarningPopup warningPopup;

    /**
     * Created lazily by showWarningPopup and reused across warnings; onDestroyView dismisses it
     * and drops the reference.
     */
    BitrideDialogController bitrideDialogController = null;

    /**
     * Held so onDestroyView can unsubscribe; each run of renewDataSubscription replaces it.
     */
    private Subscription dataSubscription;

    /**
     * Subclasses override this to pick their layout; onCreateView inflates whatever id it returns.
     */
    public int getLayoutResourceId() {
        return R.layout.fragment_dashboard_generic;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Installed on the whole inflated tree, so a touch anywhere except inside an EditText
        // closes the keyboard.
        closeKeyboardOnTouchListener(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Customization runs first so the screen is set up for the device before the first data
        // item arrives.
        this.customizeForDeviceTypeAndCustomer();
        this.renewDataSubscription();
    }

    /**
     * Empty hook. It runs in onActivityCreated and again on every setDeviceTypeAndCustomer call,
     * wherever that call falls in the lifecycle, so overrides may run more than once.
     */
    public void customizeForDeviceTypeAndCustomer() {

    }

    @Override
    public void onDestroyView() {
        // Unsubscribing first stops updateValuesFromData from being called after unbind() below
        // clears the bound views.
        if (this.dataSubscription != null) {
            this.dataSubscription.unsubscribe();
        }
        this.hideProgressDialog();
        this.hideWarningPopup();
        if (bitrideDialogController != null) {
            bitrideDialogController.dismiss();
            bitrideDialogController = null;
        }
        // Runs before super.onDestroyView because hideKeyboard reads getView() for the window
        // token.
        this.hideKeyboard();
        unbinder.unbind();
        super.onDestroyView();
    }

    public void setDeviceTypeAndCustomer(DeviceType deviceType, Customer customer) {
        this.deviceType = deviceType;
        this.customer = customer;
        this.customizeForDeviceTypeAndCustomer();
    }

    /**
     * True while the fragment is attached to an activity; asynchronous callbacks can check it
     * before touching views.
     */
    public boolean canUpdateUI() {
        return this.getActivity() != null;
    }

    public void setTextSizeWithDimensionResourceIdToLabel(TextView label, @DimenRes int dimensionResourceId) {
        if (label != null) {
            // getDimensionPixelSize already converts the dimension to pixels, so the size is
            // applied in PX units. For example, 16sp at density 2 gives 32 px; using SP here would
            // scale it a second time.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(dimensionResourceId));
        }
    }

    /**
     * Empty hook called with each parsed data item from the hub stream. No observeOn is applied in
     * renewDataSubscription, so it runs on whatever thread that observable emits on.
     */
    public void updateValuesFromData(DataModelInterface dataModelInfoActual) {

    }

    /**
     * Each button first dismisses the dialog and then reports the choice: the left button gives
     * false and the right button gives true. The dialog also receives the application's current
     * bike.
     */
    public void showWarningPopup(BitrideDialogController.BitrideDialogType dialogType, String text, final ConfirmedAfterWarningListener confirmedAfterWarningListener) {
        if (bitrideDialogController == null) {
            bitrideDialogController = new BitrideDialogController(getContext());
        }
        bitrideDialogController.showDialog(dialogType, BitrideApplication.getInstance().getBikeManager().getActualBike(), text, new BitrideDialogController.BitrideDialogActionDelegate() {
            @Override
            public void onClickLeftButton() {
                bitrideDialogController.dismiss();
                confirmedAfterWarningListener.userChoose(false);
            }

            @Override
            public void onClickRightButton() {
                bitrideDialogController.dismiss();
                confirmedAfterWarningListener.userChoose(true);
            }
        });
    }

    /**
     * Acts only on a popup that is showing, and then clears the reference; the controller dialog
     * from showWarningPopup is dismissed separately in onDestroyView.
     */
    public void hideWarningPopup() {
        if (this.warningPopup != null && this.warningPopup.isShowing()) {
            this.warningPopup.hide();
            this.warningPopup = null;
        }
    }

    private void renewDataSubscription() {
        final BaseDashboardSettingsInfoFragment this2 = this;
        // onBackpressureBuffer queues items that arrive faster than updateValuesFromData consumes
        // them.
        this.dataSubscription = ObservableManager.getInstance().getObservableHubParsedData()
                .onBackpressureBuffer()
                .subscribe(this::updateValuesFromData, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Timber.e("Error ObservaleHubParsedData %s", e.getLocalizedMessage());
                        e.printStackTrace();
                        // On error the stream is subscribed again, and the new Subscription
                        // replaces the field, so onDestroyView ends the live one.
                        this2.renewDataSubscription();
                    }
                });
    }

    public interface ConfirmedAfterWarningListener {
        void userChoose(boolean confirmed);
    }

    /**
     * Walks the view tree recursively; returning false from onTouch lets each view still handle
     * the touch normally.
     */
    private void closeKeyboardOnTouchListener(final View view) {
        if (!(view instanceof EditText)) {
            final BaseDashboardSettingsInfoFragment this2 = this;
             view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ViewUtils.hideSoftKeyboard(this2.getActivity());
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                closeKeyboardOnTouchListener(innerView);
            }
        }
    }
}
