/*
 * Supplies the shared layout, view fields, navigation and list-building helpers of the support
 * screens. onCreateView inflates the common support layout, binds the title, welcome, list and
 * extra-container views, and creates a UserPreferenceController. Subclasses then fill those views
 * in onViewCreated and implement back. The SupportController is not created here and must be
 * injected through setSupportController before any navigation or list helper runs. The three list
 * helpers return rows as Object arrays that subclasses hand to adapters, and observerBikeManager
 * ties the screen to the bike connection, with onDestroy releasing that subscription.
 */
package it.zalvanex.bitride.fragments.support;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bikesdk.BikeManagerObserver;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.generics.GenericSubscriber;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.controllers.SupportController;
import it.zalvanex.bitride.fragments.BaseFragment;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.utils.BitrideUtils;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class BaseSupportFragment extends BaseFragment {

    // #########################################    CONSTANTS     #########################################

    private static final String TAG = "BaseSupportFragment";

    // #########################################     MEMBERS      #########################################

    @BindView(R.id.item_support_recycle_view)
    RecyclerView itemRecycleView;
    /**
     * Container for custom content. Subclasses either add views here or hide it when they use the
     * recycler instead.
     */
    @BindView(R.id.item_support_layout)
    LinearLayout itemLinearLayout;

    @BindView(R.id.support_title_text)
    TextView supportTitleText;
    @BindView(R.id.support_welcome_text)
    TextView supportWelcomeText;

    @BindView(R.id.support_divider_item)
    View dividerView;
    @BindView(R.id.support_bottom_space)
    View bottomSpace;


    /**
     * Created anew on each onCreateView, using the fragment's context.
     */
    public UserPreferenceController userPreferenceController;
    /**
     * Injected from outside and null until setSupportController runs. Most methods here use it
     * without a null check.
     */
    public SupportController supportController;

    /**
     * Null until observerBikeManager runs, and each call replaces it.
     */
    public BikeManagerObserver bikeManagerObserver;

    // #########################################      INIT        #########################################

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support, container, false);
        ButterKnife.bind(this, v);

        userPreferenceController = new UserPreferenceController(getContext());

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the bike-manager subscription when the fragment is destroyed, so the callback no
        // longer navigates on behalf of a destroyed fragment.
        unobserverBikeManager();
    }

    // #########################################    SETTINGS      #########################################

    public void setSupportController(SupportController supportController) {
        this.supportController = supportController;
    }

    // #########################################  NAVIGATION      #########################################

    public void goToSupport(BaseActivity.SlideAnimation animation) {
        supportController.openFragment(SupportFragmentsType.SUPPORT, animation);
    }

    public void goToFragment(SupportFragmentsType type, BaseActivity.SlideAnimation animation) {
        supportController.openFragment(type, animation);
    }

    /**
     * Each subclass chooses its parent screen and slide direction.
     */
    public abstract void back();

    // #########################################  BIKE MANAGER    #########################################

    public void unobserverBikeManager() {
        Timber.d("S -> UNOBSERVER BIKE MANAGER FROM BASE SUPPORT");
        // Does nothing when observerBikeManager was never called.
        if (bikeManagerObserver != null) {
            bikeManagerObserver.unsubscribeAll();
        }
    }

    /**
     * Builds one row {DeviceType, documentsManualsType} per device family. With no cached devices,
     * all four families appear in the order BIKE, BIKE_PLUS, SMART_WHEEL, SMART_PED. Otherwise
     * each distinct type appears once, in first-seen order; for example, cached types BIKE_PLUS,
     * BIKE, BIKE_PLUS give two rows, BIKE_PLUS then BIKE. A null list throws.
     */
    protected ArrayList<Object[]> getDocumentsBikes(ArrayList<Bike> cachedDevices, DocumentsManualsFragment.DocumentsManualsType documentsManualsType) {
        ArrayList<Object[]> objectArrayList = new ArrayList<>();

        if (cachedDevices.isEmpty()) {
            objectArrayList.add(new Object[] { DeviceType.BIKE, documentsManualsType });
            objectArrayList.add(new Object[] { DeviceType.BIKE_PLUS, documentsManualsType });
            objectArrayList.add(new Object[] { DeviceType.SMART_WHEEL, documentsManualsType });
            objectArrayList.add(new Object[] { DeviceType.SMART_PED, documentsManualsType });
        } else {
            // GET ALL THE AVAIABLE DEVICE TYPES
            ArrayList<DeviceType> devicesTypes = new ArrayList<>();
            for (Bike cachedDevice : cachedDevices) {
                DeviceType currentDeviceType = DeviceType.fromBike(cachedDevice);
                // The seen-types list filters duplicates. A type outside the four cases is
                // recorded but adds no row.
                if (!devicesTypes.contains(currentDeviceType)) {
                    switch (currentDeviceType) {
                        case BIKE:
                            objectArrayList.add(new Object[] { DeviceType.BIKE, documentsManualsType });
                            break;
                        case BIKE_PLUS:
                            objectArrayList.add(new Object[] { DeviceType.BIKE_PLUS, documentsManualsType });
                            break;
                        case SMART_PED:
                            objectArrayList.add(new Object[] { DeviceType.SMART_PED, documentsManualsType });
                            break;
                        case SMART_WHEEL:
                            objectArrayList.add(new Object[] { DeviceType.SMART_WHEEL, documentsManualsType });
                            break;
                    }
                    devicesTypes.add(currentDeviceType);
                }
            }
        }

        return objectArrayList;
    }

    /**
     * Each row is the issue label followed by the elements from
     * supportController.getFragmentForIssue for that number, joined by BitrideUtils.concatenate.
     * Issue 2 is included only when the current bike maps to BIKE or BIKE_PLUS, so the list has
     * three or four rows.
     */
    protected ArrayList<Object[]> getProblemsIssues() {
        ArrayList<Object[]> issues = new ArrayList<>();

        Bike bike = BitrideApplication.getInstance().getBikeManager().getActualBike();

        issues.add(BitrideUtils.concatenate(new Object[]{ getString(R.string.support_problems_issue_1) }, supportController.getFragmentForIssue(1)));
        if(DeviceType.fromBike(bike) == DeviceType.BIKE || DeviceType.fromBike(bike) == DeviceType.BIKE_PLUS) issues.add(BitrideUtils.concatenate(new Object[]{ getString(R.string.support_problems_issue_2) }, supportController.getFragmentForIssue(2)));
        issues.add(BitrideUtils.concatenate(new Object[]{ getString(R.string.support_problems_issue_3) }, supportController.getFragmentForIssue(3)));
        issues.add(BitrideUtils.concatenate(new Object[]{ getString(R.string.support_problems_issue_4) }, supportController.getFragmentForIssue(4)));

        return issues;
    }

    /**
     * Always four FAQ rows, plus rows 5 and 6 when there are no cached devices or at least one
     * cached device is BIKE or BIKE_PLUS. For example, a single cached SMART_PED gives four rows,
     * and two cached BIKEs give six, because addedBike stops a second pair.
     */
    protected ArrayList<Object[]> getFaqsItems(ArrayList<Bike> cachedDevices) {
        ArrayList<Object[]> items = new ArrayList<>();

        items.add(new Object[] { getString(R.string.support_faq_issue_1), SupportFragmentsType.SUPPORT_FAQ_EXPANDED });
        items.add(new Object[] { getString(R.string.support_faq_issue_2), SupportFragmentsType.SUPPORT_FAQ_EXPANDED });
        items.add(new Object[] { getString(R.string.support_faq_issue_3), SupportFragmentsType.SUPPORT_FAQ_EXPANDED });
        items.add(new Object[] { getString(R.string.support_faq_issue_4), SupportFragmentsType.SUPPORT_FAQ_EXPANDED });

        if(cachedDevices.isEmpty()) {
            items.add(new Object[] { getString(R.string.support_faq_issue_5), SupportFragmentsType.SUPPORT_FAQ_EXPANDED });
            items.add(new Object[] { getString(R.string.support_faq_issue_6), SupportFragmentsType.SUPPORT_FAQ_EXPANDED });
        } else {
            boolean addedBike = false;
            for (Bike cachedDevice : cachedDevices) {
                DeviceType currentDeviceType = DeviceType.fromBike(cachedDevice);
                if(currentDeviceType == DeviceType.BIKE || currentDeviceType == DeviceType.BIKE_PLUS) {
                    if(!addedBike) {
                        addedBike = true;
                        items.add(new Object[]{getString(R.string.support_faq_issue_5), SupportFragmentsType.SUPPORT_FAQ_EXPANDED});
                        items.add(new Object[]{getString(R.string.support_faq_issue_6), SupportFragmentsType.SUPPORT_FAQ_EXPANDED});
                    }
                }
            }
        }

        return items;
    }

    /**
     * Subscribes to the application's bike manager. The status callback is moved onto the UI
     * thread because it navigates and touches fragments.
     */
    public void observerBikeManager() {
        bikeManagerObserver = new BikeManagerObserver(new GenericSubscriber(), BitrideApplication.getInstance().getBikeManager(), (bikeStatus, bleStatus, operationsStatus, authenticationStatus) -> ThreadUtils.runOnUiThread(() -> {
            switch (bikeStatus) {
                case NOT_CONNECTED:

                    // SupportFragment is the destination itself, so it stays put. Every other
                    // support screen returns there on disconnect and stops listening, so the
                    // navigation happens only once.
                    if (!(this instanceof SupportFragment)) {
                        supportController.openFragment(SupportFragmentsType.SUPPORT, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
                        unobserverBikeManager();
                    }

                    break;
            }
        }));
    }
}
