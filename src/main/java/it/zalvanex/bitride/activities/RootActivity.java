/*
 * Hosts the app's main screen: a drawer menu, a shared header whose buttons are rewired for each
 * page, a container for the current page and a separate overlay container for the lock screen.
 * Pages change from three sources: drawer row clicks, which act only once the drawer has closed;
 * EventBus events handled by the @Subscribe methods; and a bike status observer that swaps the
 * connected and disconnected dashboards. The show helpers read the bike manager's status, device
 * type and customer to pick the fragment subclass and header logo. Most of them wrap their work in
 * runOnUiThread because events can arrive on other threads. GPS state is tracked through a
 * broadcast receiver and one reusable dialog.
 */
package it.zalvanex.bitride.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.BikeManagerObserver;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.events.DisconnectFromCurrentBikeRequestEvent;
import it.zalvanex.bikesdk.events.MaintenanceEvent;
import it.zalvanex.bikesdk.generics.GenericSubscriber;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.AuthenticationController;
import it.zalvanex.bitride.controllers.RootController;
import it.zalvanex.bitride.controllers.SupportController;
import it.zalvanex.bitride.custom_ui.BitrideHeader;
import it.zalvanex.bitride.events.AutomaticStartResetKmEvent;
import it.zalvanex.bitride.events.BikeRegistrationCancelledEvent;
import it.zalvanex.bitride.events.BikeRegistrationConfirmationEvent;
import it.zalvanex.bitride.events.DeepResetEvent;
import it.zalvanex.bitride.events.FactoryResetEvent;
import it.zalvanex.bitride.events.GPSEnabled;
import it.zalvanex.bitride.events.LockedEvent;
import it.zalvanex.bitride.events.LogoutEvent;
import it.zalvanex.bitride.events.OpenFragmentEvent;
import it.zalvanex.bitride.events.OpenMenuRequestEvent;
import it.zalvanex.bitride.events.OpenURLIntent;
import it.zalvanex.bitride.events.PasswordResetRequestedEvent;
import it.zalvanex.bitride.events.RequestBikeRegistrationEvent;
import it.zalvanex.bitride.events.RestoreEOLEvent;
import it.zalvanex.bitride.events.ReturnToDashboardEvent;
import it.zalvanex.bitride.events.ReturnToLoginRequestedEvent;
import it.zalvanex.bitride.events.SendEmailBikeInfoEvent;
import it.zalvanex.bitride.events.SetDisconnectEvent;
import it.zalvanex.bitride.events.ShowAlertDialogEvent;
import it.zalvanex.bitride.events.ShowDetailBikePlusInfoModeEvent;
import it.zalvanex.bitride.events.ShowEolRequestEvent;
import it.zalvanex.bitride.events.ShowFaqExpandedLayoutEvent;
import it.zalvanex.bitride.events.ShowMaintenanceMenuItemEvent;
import it.zalvanex.bitride.events.UnlockedEvent;
import it.zalvanex.bitride.fragments.BaseDashboardSettingsInfoFragment;
import it.zalvanex.bitride.fragments.BaseFragment;
import it.zalvanex.bitride.fragments.MapFragment;
import it.zalvanex.bitride.fragments.MyDevicesFragment;
import it.zalvanex.bitride.fragments.bike.BikeRegistrationFragment;
import it.zalvanex.bitride.fragments.dashboard.BaseConnectedDashboardFragment;
import it.zalvanex.bitride.fragments.dashboard.BikeGenericDashboardFragment;
import it.zalvanex.bitride.fragments.dashboard.BikePlusDashboardFragment;
import it.zalvanex.bitride.fragments.dashboard.BikePlusVelloDashboardFragment;
import it.zalvanex.bitride.fragments.dashboard.BikeSpartaDashboardFragment;
import it.zalvanex.bitride.fragments.dashboard.DisconnectedDashboardFragment;
import it.zalvanex.bitride.fragments.info.BaseInfoFragment;
import it.zalvanex.bitride.fragments.info.BikePlusInfoFragment;
import it.zalvanex.bitride.fragments.info.BikePlusModeDetailInfoFragment;
import it.zalvanex.bitride.fragments.info.GenericInfoFragment;
import it.zalvanex.bitride.fragments.info.SmartpedInfoFragment;
import it.zalvanex.bitride.fragments.lock.LockFragment;
import it.zalvanex.bitride.fragments.maintenance.DeepMemoryResetFragment;
import it.zalvanex.bitride.fragments.maintenance.FactoryResetFragment;
import it.zalvanex.bitride.fragments.maintenance.MaintenanceFragment;
import it.zalvanex.bitride.fragments.maintenance.RestoreEOLFragment;
import it.zalvanex.bitride.fragments.settings.BaseSettingsFragment;
import it.zalvanex.bitride.fragments.settings.BikePlusSettingsFragment;
import it.zalvanex.bitride.fragments.settings.BikePlusVELLOSettingsFragment;
import it.zalvanex.bitride.fragments.settings.EolFragment;
import it.zalvanex.bitride.fragments.settings.GenericSettingsFragment;
import it.zalvanex.bitride.fragments.settings.SmartpedSettingsFragment;
import it.zalvanex.bitride.fragments.support.AnalysisFragment;
import it.zalvanex.bitride.fragments.support.BaseSupportFragment;
import it.zalvanex.bitride.fragments.support.DocumentsFragment;
import it.zalvanex.bitride.fragments.support.DocumentsManualsFragment;
import it.zalvanex.bitride.fragments.support.FaqFragment;
import it.zalvanex.bitride.fragments.support.FeedbackFragment;
import it.zalvanex.bitride.fragments.support.ProblemsFragment;
import it.zalvanex.bitride.fragments.support.RetrieveInfoFragment;
import it.zalvanex.bitride.fragments.support.SendReportFragment;
import it.zalvanex.bitride.fragments.support.SupportFragment;
import it.zalvanex.bitride.fragments.user.ProfileFragment;
import it.zalvanex.bitride.fragments.user.ResetPasswordFragment;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.ImageRxPicker;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.services.GPSBroadCastReceiver;
import it.zalvanex.bitride.utils.BitrideFonts;
import it.zalvanex.bitride.utils.DialogFactory;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;

import timber.log.Timber;

/**
 * Implements the connection-failure callback so a Google API client can report failures to this
 * activity, which answers with a generic error dialog.
 */
public class RootActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

  //region [====VARIABLES====]

  public static final int ENABLE_BLUETOOTH_REQUEST_CODE = 823;
  /**
   * Tag under which the lock page is added to the overlay container; showLock, hideLock and
   * removeLockFragment all depend on this one value to find it again.
   */
  private static final String LOCK_FRAGMENT_TAG = "lock_fragment";

  /**
   * Used for the temporary registration name and PIN (saved when a registration is confirmed, read
   * back when the registration page is built) and for the reset-km error check that gates the
   * maintenance menu item.
   */
  private RootController rootController;
  /**
   * Given to every support page built here and read by the header button lambdas at click time;
   * after setSupportController swaps it, new pages and later clicks use the new instance.
   */
  private SupportController supportController;
  /**
   * The one drawer listener attached at a time, kept so the next menu click can remove it before
   * adding its own; without that, every earlier click would show its page again on each drawer
   * close.
   */
  private android.support.v4.widget.DrawerLayout.DrawerListener drawerListener;

  /**
   * Created and registered in initGpsReceiver and unregistered in onDestroy, so it lives for the
   * whole activity rather than only while resumed.
   */
  private BroadcastReceiver gpsReceiver;
  /**
   * Built once in createAlertGps and reused for every show and hide, so repeated GPS-off reports
   * reuse the same dialog window.
   */
  private AlertDialog alertGps;

  /**
   * Sends bike status changes to the callback built in onCreate; its subscriptions are released at
   * the start of onDestroy.
   */
  private BikeManagerObserver bikeManagerObserver;

  /**
   * All views below are filled by ButterKnife.bind in onCreate and must not be touched before that
   * call.
   */
  @BindView(R.id.root_drawer_layout)
  DrawerLayout drawerLayout;
  @BindView(R.id.bitride_header)
  BitrideHeader bitrideHeader;
  @BindView(R.id.navigation_view_ride_layout)
  PercentRelativeLayout rideLayout;
  @BindView(R.id.navigation_view_maps_layout)
  PercentRelativeLayout mapsLayout;
  @BindView(R.id.navigation_view_profile_layout)
  PercentRelativeLayout profileLayout;
  @BindView(R.id.navigation_view_mydevices_layout)
  PercentRelativeLayout myDevicesLayout;
  @BindView(R.id.navigation_view_support_layout)
  PercentRelativeLayout supportLayout;
  @BindView(R.id.navigation_view_maintenance_layout)
  PercentRelativeLayout maintenanceLayout;
  @BindView(R.id.root_fragment_container)
  FrameLayout rootFragmentContainer;
  /**
   * The lock overlay sits in its own container so it can cover a dashboard without replacing the
   * current page; its visibility is also what showLock and hideLock check to know whether the lock
   * is on screen.
   */
  @BindView(R.id.root_lock_fragment_container)
  FrameLayout lockFragmentContainer;
  @BindView(R.id.root_navigation_view)
  NavigationView navigationView;
  @BindView(R.id.navigation_view_ride_icon_img)
  ImageView rideIcon;
  @BindView(R.id.navigation_view_maps_img)
  ImageView mapsIcon;
  @BindView(R.id.navigation_view_profile_img)
  ImageView profileIcon;
  @BindView(R.id.navigation_view_mydevices_img)
  ImageView myDevicesIcon;
  @BindView(R.id.navigation_view_support_img)
  ImageView supportIcon;
  @BindView(R.id.navigation_view_maintenance_img)
  ImageView maintenanceIcon;
  /**
   * The six menu titles all receive the regular custom typeface in onCreate.
   */
  @BindView(R.id.navigation_view_ride_title_lbl)
  TextView rideTitleLbl;
  @BindView(R.id.navigation_view_maps_title_lbl)
  TextView mapsTitleLbl;
  @BindView(R.id.navigation_view_profile_title_lbl)
  TextView profileTitleLbl;
  @BindView(R.id.navigation_view_mydevices_title_lbl)
  TextView myDevicesTitleLbl;
  @BindView(R.id.navigation_view_support_title_lbl)
  TextView supportTitleLbl;
  @BindView(R.id.navigation_view_maintenance_title_lbl)
  TextView maintenanceTitleLbl;

  //endregion [VARIABLES]
  //region [====BASE ACTIVITY OVERRIDE METHODS===

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before ButterKnife.bind, which looks the bound views up in it.
    setContentView(R.layout.activity_root);

    // The light status bar is the normal state; showLock switches it off while the lock overlay is
    // up and removeLockFragment switches it back on.
    setStatusBarColorLight(true);

    ButterKnife.bind(this);

    // Both controllers are built with the application context, which outlives this activity.
    supportController = new SupportController(getApplicationContext());
    rootController = new RootController(getApplicationContext());

    // Initial header: the hamburger opens the drawer from the start edge. Every page change below
    // rewires these buttons, so a listener set here lasts only until the next page opens.
    bitrideHeader.showLeftButtonWithResId(R.drawable.icon_hamburger);
    bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));


    //region [Set custom font]

    Typeface typeface = BitrideFonts.getRegularTypeface(this);

    // The same regular typeface goes on all six menu titles.
    rideTitleLbl.setTypeface(typeface);
    mapsTitleLbl.setTypeface(typeface);
    profileTitleLbl.setTypeface(typeface);
    myDevicesTitleLbl.setTypeface(typeface);
    supportTitleLbl.setTypeface(typeface);
    maintenanceTitleLbl.setTypeface(typeface);

    //endregion [Set custom font]

    //region [Navigation View Layout click listeners]

    NavigationViewClickListener navigationViewClickListener = new NavigationViewClickListener();

    // One listener instance serves all six menu rows and tells them apart by the clicked view's
    // id.
    rideLayout.setOnClickListener(navigationViewClickListener);
    mapsLayout.setOnClickListener(navigationViewClickListener);
    profileLayout.setOnClickListener(navigationViewClickListener);
    myDevicesLayout.setOnClickListener(navigationViewClickListener);
    supportLayout.setOnClickListener(navigationViewClickListener);
    maintenanceLayout.setOnClickListener(navigationViewClickListener);

    //endregion [Navigation View Layout click listeners]

    //region [BM OBSERVER]

    bikeManagerObserver =
        new BikeManagerObserver(new GenericSubscriber(), getBikeManager(), (bikeStatus, bikeNotConnectedStatus, bikeNotConfiguredStatus, bikeNotAuthenticatedStatus) -> {

          // The text is built up only for the debug log at the end; each case appends the detail
          // for its state.
          String log = bikeStatus.name() + " => ";

          // Only NOT_CONNECTED and CONNECTED_AND_AUTHENTICATED change pages; the two in-between
          // states are only logged.
          switch (bikeStatus) {
            case NOT_CONNECTED:

              log += bikeNotConnectedStatus.name();

              // When the bike is lost while a dashboard, settings or info page (the shared base
              // class) is up, the lock overlay is removed and the disconnected dashboard slides in
              // reversed. This is skipped while a factory reset is running, so the reset page is
              // not replaced when the bike drops off. Pages such as map, profile or support stay
              // where they are.
              if (currentFragment instanceof BaseDashboardSettingsInfoFragment && !isFactoryResetProcedureActive()) {
                removeLockFragment();
                showDashboard(true);
              }

              break;
            case CONNECTED_BUT_NOT_CONFIGURED:

              log += bikeNotConfiguredStatus.name();

              break;
            case CONNECTED_BUT_NOT_AUTHENTICATED:

              log += bikeNotAuthenticatedStatus.name();

              break;
            case CONNECTED_AND_AUTHENTICATED:

              log += "AUTHENTICATED";

              // Only the disconnected dashboard is replaced on authentication, so a user on the
              // map, profile or support page stays there; showDashboard may still divert to the
              // maintenance page.
              if (currentFragment instanceof DisconnectedDashboardFragment) {
                showDashboard(false);
              }

              // Runs on every authenticated status report, not only the first, so the menu item
              // state is posted again each time.
              showMaintenanceMenuItem();

              break;
          }

          Timber.d("BikeManagerObserver -> " + log);
        });

    //endregion [BM OBSERVER]

    initGpsReceiver();
    // Builds the GPS dialog; showAlertMessageNoGps ignores calls made before this line has run.
    createAlertGps();

    // First page: the connected or disconnected dashboard, depending on the bike status when the
    // block runs.
    showDashboard(false);
  }

  /**
   * True only when the current page is a settings page or the factory reset page and that page
   * reports a reset in progress; any other page gives false. The status observer uses it to avoid
   * swapping pages mid-reset.
   */
  private boolean isFactoryResetProcedureActive() {
    return (currentFragment instanceof BaseSettingsFragment && ((BaseSettingsFragment) currentFragment).isFactoryResetInProgress()) ||
        (currentFragment instanceof FactoryResetFragment && ((FactoryResetFragment) currentFragment).isFactoryResetInProgress());
  }

  @Override protected void onResume() {
    super.onResume();
    // Tells the bike SDK that the app is in the foreground again; paired with
    // handleAppWentToBackground in onPause.
    getBikeManager().getBackgroundOperationsManager().handleAppComeBackFromBackground();
    // GPS is checked again on every resume, apart from the receiver, so the dialog comes back if
    // location is still off.
    LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      showAlertMessageNoGps();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    // Once the app stays in the background, the SDK disables and then drops the bike's link.
    getBikeManager().getBackgroundOperationsManager().handleAppWentToBackground();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every activity result, whatever its request code, is forwarded to the image picker
    // singleton; nothing else is handled here.
    ImageRxPicker.getInstance().handleOnActivityResult(this, requestCode, resultCode, data);
  }

  @Override public void onBackPressed() {
    // Back is intercepted for three kinds of page. Registration posts a disconnect request and a
    // cancellation, whose handler shows the dashboard; password reset returns to the profile;
    // support pages handle back themselves. Any other page gets the default back behaviour.
    if (currentFragment instanceof BikeRegistrationFragment) {
      EventBus.getDefault().post(new DisconnectFromCurrentBikeRequestEvent());
      EventBus.getDefault().post(new BikeRegistrationCancelledEvent());
      return;
    } else if (currentFragment instanceof ResetPasswordFragment) {
      showProfile(true);
      return;
    } else if (currentFragment instanceof BaseSupportFragment) {
      ((BaseSupportFragment) currentFragment).back();
      return;
    }
    super.onBackPressed();
  }

  @Override public void onDestroy() {
    // Unsubscribing first stops status callbacks from reaching this activity while it is torn
    // down.
    bikeManagerObserver.unsubscribeAll();
    super.onDestroy();

    // Dismissed so the dialog window is not left attached once the activity is gone.
    if (alertGps != null) {
      alertGps.dismiss();
    }

    // The receiver was registered in onCreate, so it is unregistered here once, at the end of the
    // lifecycle.
    if (gpsReceiver != null) {
      unregisterReceiver(gpsReceiver);
    }
  }

  //endregion [BASE ACTIVITY OVERRIDE METHODS]

  //region SETTERS

  public void setSupportController(SupportController supportController){
    // Pages already open keep the controller they were given; pages built later, and header
    // lambdas that read the field at click time, use this one.
    this.supportController = supportController;
  }

  //endregion SETTERS

  //region UI UPDATES

  public void updateUI(Intent intent){
    Timber.d("CALLED updateUI");
  }

  //endregion UI UPDATES

  //region SUBSCRIBERS

  //region EVENT SUBSCRIPTIONS

  @Subscribe public void onEvent(ReturnToDashboardEvent event) {
    // A reverse slide, since this returns to the dashboard.
    showDashboard(true);
  }

  @Subscribe public void onEvent(MaintenanceEvent event) {

    // Opens maintenance with the recall flag carried by the event, with the reset-km flag off.
    showMaintenanceFragment(event.isRecalled, false);

    // The left header button is rewired to post a disconnect request instead of opening the
    // drawer.
    bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> {
      EventBus.getDefault().post(new DisconnectFromCurrentBikeRequestEvent());
    });
  }

  @Subscribe public void onEvent(SetDisconnectEvent event) {
    // Changes only the left button's action; its icon stays whatever the current page set.
    bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> {
      EventBus.getDefault().post(new DisconnectFromCurrentBikeRequestEvent());
    });
  }

  @Subscribe public void onEvent(OpenFragmentEvent event) {

    // Each support page type maps to a new fragment wired to the shared support controller,
    // followed by that page's header setup; a type with no case leaves the screen unchanged. The
    // slide direction comes from the event.
    switch (event.getFragmentToOpen()) {

      //region [SUPPORT FRAGMENT]

      case SUPPORT:

        SupportFragment supportFragment = new SupportFragment();
        supportFragment.setSupportController(supportController);

        openFragment(supportFragment, event.getAnimation());

        // The support home is a top-level page, so it shows the hamburger and no right button.
        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_hamburger);
        bitrideHeader.hideRightButton();
        bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
        break;

      //endregion [SUPPORT FRAGMENT]

      //region [SUPPORT FRAGMENT - DOCUMENTS FRAGMENT]

      case SUPPORT_DOCUMENTS:

        final DocumentsFragment documentsFragment = new DocumentsFragment();
        documentsFragment.setSupportController(supportController);

        openFragment(documentsFragment, event.getAnimation());

        // Support sub-pages show a back arrow that returns to the support home with a reverse
        // slide.
        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
        bitrideHeader.hideRightButton();
        bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT, SlideAnimation.SLIDE_LEFT_TO_RIGHT));
        break;

      //endregion [SUPPORT FRAGMENT - DOCUMENTS FRAGMENT]

      //region [SUPPORT FRAGMENT - FAQ]

      case SUPPORT_FAQ:

        FaqFragment faqFragment = new FaqFragment();
        faqFragment.setSupportController(supportController);

        openFragment(faqFragment, event.getAnimation());

        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
        bitrideHeader.hideRightButton();
        bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT, SlideAnimation.SLIDE_LEFT_TO_RIGHT));

        break;

      //endregion [SUPPORT FRAGMENT - FAQ]

      //region [SUPPORT FRAGMENT - PROBLEMS FRAGMENT]

      case SUPPORT_PROBLEM:

        ProblemsFragment problemsFragment = new ProblemsFragment();
        problemsFragment.setSupportController(supportController);

        openFragment(problemsFragment, event.getAnimation());

        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
        bitrideHeader.hideRightButton();
        bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT, SlideAnimation.SLIDE_LEFT_TO_RIGHT));
        break;

      //endregion [SUPPORT FRAGMENT - PROBLEMS FRAGMENT]

      //region [SUPPORT FRAGMENT - FEEDBACK FRAGMENT]

      case SUPPORT_FEEDBACK:
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        feedbackFragment.setSupportController(supportController);

        openFragment(feedbackFragment, event.getAnimation());

        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
        bitrideHeader.hideRightButton();
        bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT, SlideAnimation.SLIDE_LEFT_TO_RIGHT));

        break;

      //endregion [SUPPORT FRAGMENT - FEEDBACK FRAGMENT]

      //region [SUPPORT FRAGMENT - DOCUMENTS FRAGMENT - DOCUMENTS MANUALS FRAGMENT (GETTING STARTED)]

      case SUPPORT_DOCUMENTS_GETTING_STARTED_MANUALS:

        final DocumentsManualsFragment documentsManualsFragment = new DocumentsManualsFragment();

        Bundle bundle = new Bundle();
        // The manuals page reads its variant from the arguments under this key; the two manuals
        // cases use the same key with different enum values.
        bundle.putSerializable("it.zalvanex.bitride.documents_manuals_type", DocumentsManualsFragment.DocumentsManualsType.GETTING_STARTED_MANUALS);
        documentsManualsFragment.setArguments(bundle);
        documentsManualsFragment.setSupportController(supportController);

        openFragment(documentsManualsFragment, event.getAnimation());
        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
        // Close jumps straight to the support home with no animation, while back goes one level up
        // to the documents list.
        bitrideHeader.showRightButtonWithResId(R.drawable.icon_close);
        bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT_DOCUMENTS, SlideAnimation.SLIDE_LEFT_TO_RIGHT));
        bitrideHeader.getRightButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT, SlideAnimation.NO_ANIMATION));

        break;

      //endregion [SUPPORT FRAGMENT - DOCUMENTS FRAGMENT - DOCUMENTS MANUALS FRAGMENT (GETTING STARTED)]

      //region [SUPPORT FRAGMENT - DOCUMENTS FRAGMENT - DOCUMENTS MANUALS FRAGMENT (USER MANUALS)]

      case SUPPORT_DOCUMENTS_USER_MANUALS:

        final DocumentsManualsFragment documentsManualsFragment1 = new DocumentsManualsFragment();

        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("it.zalvanex.bitride.documents_manuals_type", DocumentsManualsFragment.DocumentsManualsType.USER_MANUALS);
        documentsManualsFragment1.setArguments(bundle1);
        documentsManualsFragment1.setSupportController(supportController);

        openFragment(documentsManualsFragment1, event.getAnimation());

        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
        bitrideHeader.showRightButtonWithResId(R.drawable.icon_close);
        bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT_DOCUMENTS, SlideAnimation.SLIDE_LEFT_TO_RIGHT));
        bitrideHeader.getRightButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT, SlideAnimation.NO_ANIMATION));

        break;
      //endregion [SUPPORT FRAGMENT - DOCUMENTS FRAGMENT - DOCUMENTS MANUALS FRAGMENT (USER MANUALS)]

      //region [RETRIEVE INFO FRAGMENTS]

      case SUPPORT_RETRIVE_INF0_1: {

        // Each retrieve-info case sits in its own block so the local name can repeat. Pages ONE
        // and THREE hide both header buttons, leaving navigation to the page itself; only page TWO
        // offers back to support and skip to page THREE.
        RetrieveInfoFragment retrieveInfoFragment = new RetrieveInfoFragment();
        retrieveInfoFragment.setSupportController(supportController);
        retrieveInfoFragment.setType(RetrieveInfoFragment.RetrieveInfoFragmentType.ONE);

        openFragment(retrieveInfoFragment, event.getAnimation());

        bitrideHeader.hideLeftButton();
        bitrideHeader.hideRightButton();

        break;
      }
      case SUPPORT_RETRIVE_INF0_2: {
        RetrieveInfoFragment retrieveInfoFragment = new RetrieveInfoFragment();
        retrieveInfoFragment.setSupportController(supportController);
        retrieveInfoFragment.setType(RetrieveInfoFragment.RetrieveInfoFragmentType.TWO);

        openFragment(retrieveInfoFragment, event.getAnimation());

        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
        bitrideHeader.showRightButtonWithResId(R.drawable.icon_skip);
        bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT, SlideAnimation.SLIDE_LEFT_TO_RIGHT));
        // Skip moves forward, hence the right-to-left slide.
        bitrideHeader.getRightButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT_RETRIVE_INF0_3, SlideAnimation.SLIDE_RIGHT_TO_LEFT));

        break;
      }
      case SUPPORT_RETRIVE_INF0_3: {
        RetrieveInfoFragment retrieveInfoFragment = new RetrieveInfoFragment();
        retrieveInfoFragment.setSupportController(supportController);
        retrieveInfoFragment.setType(RetrieveInfoFragment.RetrieveInfoFragmentType.THREE);

        openFragment(retrieveInfoFragment, event.getAnimation());

        bitrideHeader.hideLeftButton();
        bitrideHeader.hideRightButton();

        break;
      }
      //endregion [RETRIEVE INFO FRAGMENTS]

      //region [SEND REPORT FRAGMENTS]

      case SUPPORT_SEND_REPORT_PAGE_1: {
        // Send-report pages offer only a close button, which goes to the support home with no
        // animation.
        SendReportFragment sendReportFragment = new SendReportFragment();
        sendReportFragment.setSupportController(supportController);
        sendReportFragment.setType(SendReportFragment.SendReportFragmentType.ONE);

        openFragment(sendReportFragment, event.getAnimation());

        bitrideHeader.hideLeftButton();
        bitrideHeader.showRightButtonWithResId(R.drawable.icon_close);
        bitrideHeader.getRightButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT, SlideAnimation.NO_ANIMATION));

        break;
      }
      case SUPPORT_SEND_REPORT_PAGE_2: {
        SendReportFragment sendReportFragment = new SendReportFragment();
        sendReportFragment.setSupportController(supportController);
        sendReportFragment.setType(SendReportFragment.SendReportFragmentType.TWO);

        openFragment(sendReportFragment, event.getAnimation());

        bitrideHeader.hideLeftButton();
        bitrideHeader.showRightButtonWithResId(R.drawable.icon_close);
        bitrideHeader.getRightButtonLayout().setOnClickListener(v -> supportController.openFragment(SupportFragmentsType.SUPPORT, SlideAnimation.NO_ANIMATION));

        break;
      }
      //endregion [SEND REPORT FRAGMENTS]

      //region [ANALYSIS FRAGMENTS]

      case SUPPORT_ANALYSIS_PAGE_1: {
        AnalysisFragment analysisFragment = new AnalysisFragment();
        analysisFragment.setSupportController(supportController);
        analysisFragment.setType(AnalysisFragment.AnalysisFragmentType.ONE);
        // The first event argument is unboxed as an int; an empty array or a value that is not an
        // Integer throws here.
        analysisFragment.setResourceSuggestionText((int) event.getArguments()[0]);

        openFragment(analysisFragment, event.getAnimation());

        bitrideHeader.hideLeftButton();
        bitrideHeader.hideRightButton();

        break;
      }
      case SUPPORT_ANALYSIS_PAGE_2: {
        AnalysisFragment analysisFragment = new AnalysisFragment();
        analysisFragment.setSupportController(supportController);
        analysisFragment.setType(AnalysisFragment.AnalysisFragmentType.TWO);
        // Same unboxing rule as page one applies to this argument.
        analysisFragment.setResourceSuggestionText((int) event.getArguments()[0]);

        openFragment(analysisFragment, event.getAnimation());

        bitrideHeader.hideLeftButton();
        bitrideHeader.hideRightButton();

        break;
      }
      //endregion [ANALYSIS FRAGMENTS]

    }
  }

  @Subscribe public void onEvent(OpenURLIntent urlIntent) {
    // Hands the URL to whatever app can view it; if none can, startActivity throws
    // ActivityNotFoundException.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlIntent.getUrl())));
  }

  @Subscribe public void onEvent(ShowFaqExpandedLayoutEvent event) {

    // Ignored unless the FAQ page is the current page.
    if (!(currentFragment instanceof FaqFragment)) return;

    FaqFragment fragment = (FaqFragment) currentFragment;

    int n = event.getNumber();
    // The vertical position is truncated to an int before it reaches the page.
    int yP = (int) event.getYPosition();

    // A number of -1 collapses the expanded item; any other number expands that item at the given
    // vertical position.
    if (n == -1) {
      fragment.hideFaqExpandedLayout();
      return;
    }

    fragment.showFaqExpandedLayout(n, yP);
  }

  /**
   * Sticky, so an event posted before this activity registered is still delivered when it does; it
   * takes effect only if the send-report page is current at that moment.
   */
  @Subscribe(sticky = true) public void onEvent(SendEmailBikeInfoEvent event) {
    if (!(currentFragment instanceof SendReportFragment)) return;
    ((SendReportFragment) currentFragment).setEmailBikeInfo(event.getEmailBikeInfo());
  }

  //region LOGIN EVENTS

  @Subscribe public void onEvent(LogoutEvent event) {
    // Run on the UI thread because the event can be posted from elsewhere. finish removes this
    // activity so back cannot return to it, and the pending transition replaces the suppressed
    // default animation with a left-to-right slide.
    runOnUiThread(() -> {
      Intent intent = new Intent(getApplicationContext(), AuthenticationActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      finish();
      overridePendingTransition(R.anim.slide_enter_from_left_to_right, R.anim.slide_exit_from_left_to_right);
    });
  }

  @Subscribe public void onEvent(PasswordResetRequestedEvent event) {

    runOnUiThread(() -> {
      // A fresh preferences controller and authentication controller are built for each reset
      // request.
      UserPreferenceController userPreferenceController = new UserPreferenceController(RootActivity.this);

      ResetPasswordFragment fragment = new ResetPasswordFragment();
      fragment.setAuthenticationController(new AuthenticationController(RootActivity.this, userPreferenceController));

      // The email is prefilled only when both the stored user info and its email are present.
      if (userPreferenceController.getBitrideUserInfo() != null && userPreferenceController.getBitrideUserInfo().getEmail() != null) {
        fragment.presetEmail(userPreferenceController.getBitrideUserInfo().getEmail());
      }

      openFragment(fragment, SlideAnimation.SLIDE_RIGHT_TO_LEFT);

      bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
      bitrideHeader.hideRightButton();
      // Back returns to the profile, matching what onBackPressed does for this page.
      bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> {
        showProfile(true);
      });
    });
  }

  //endregion LOGIN EVENTS

  //region BIKE EVENTS

  @Subscribe public void onEvent(RequestBikeRegistrationEvent requestBikeRegistrationEvent) {
    runOnUiThread(() -> {
      BikeRegistrationFragment fragment = new BikeRegistrationFragment();
      // The page gets the error flag from the event and the name and PIN saved by the last
      // confirmation, so it reopens with those values.
      fragment.setError(requestBikeRegistrationEvent.isShowErrorRegisteringWhileMoving());
      fragment.setInitialValues(rootController.getTempBikeName(), rootController.getTempPin());
      openFragment(fragment, SlideAnimation.SLIDE_RIGHT_TO_LEFT);
      // Both header buttons are hidden; back on this page is handled in onBackPressed.
      bitrideHeader.hideLeftButton();
      bitrideHeader.hideRightButton();
    });
  }

  @Subscribe public void onEvent(AutomaticStartResetKmEvent event) {
    // Opens the same maintenance page as the menu item, with the recall flag off and the reset-km
    // flag on.
    showMaintenanceFragment(false, true);
  }

  @Subscribe public void onEvent(BikeRegistrationCancelledEvent bikeRegistrationCancelledEvent) {
    runOnUiThread(() -> showDashboard(true));
  }

  @Subscribe public void onEvent(BikeRegistrationConfirmationEvent confirmationEvent) {
    // Name and PIN are saved before registering, so a later registration page can prefill them.
    rootController.saveBikeRegistrationParameters(confirmationEvent.getName(), confirmationEvent.getPin());
    runOnUiThread(() -> {
      // Registration starts and the dashboard is requested at once; showDashboard picks its page
      // from the status at the moment it runs, not after registration finishes.
      getBikeManager().getAuthenticationManager().registerBike(confirmationEvent.getName(), confirmationEvent.getPin(), confirmationEvent.getEmail());
      showDashboard(false);
    });
  }

  @Subscribe public void onEvent(ShowEolRequestEvent event) {
    runOnUiThread(() -> {
      openFragment(new EolFragment(), SlideAnimation.SLIDE_RIGHT_TO_LEFT);
      // The logo is fixed to the BIKE type and FLYKLY customer whatever bike is connected.
      bitrideHeader.getLogo().setImageResource(Customizer.getExtendedLogoResourceIdForDeviceTypeAndCustomer(DeviceType.BIKE, Customer.FLYKLY));
      bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
      // Back returns to settings with a reverse slide.
      bitrideHeader.getLeftButtonLayout().setOnClickListener(view -> showSettings(true));
      bitrideHeader.hideRightButton();
    });
  }

  @Subscribe public void onEvent(ShowDetailBikePlusInfoModeEvent event) {
    runOnUiThread(() -> {
      BikePlusModeDetailInfoFragment fragment = new BikePlusModeDetailInfoFragment();
      // The mode to detail comes from the event.
      fragment.setBikePlusMode(event.getBikePlusMode());
      openFragment(fragment, SlideAnimation.SLIDE_RIGHT_TO_LEFT);
      // This page always shows the BIKE_PLUS and ZALVANEX logo.
      bitrideHeader.getLogo().setImageResource(Customizer.getExtendedLogoResourceIdForDeviceTypeAndCustomer(DeviceType.BIKE_PLUS, Customer.ZALVANEX));
      bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
      // Back returns to the info page with a reverse slide.
      bitrideHeader.getLeftButtonLayout().setOnClickListener(view -> showInfo(true));
      bitrideHeader.hideRightButton();
    });
  }

  //region not used now
  @Subscribe @Deprecated public void onEvent(ShowMaintenanceMenuItemEvent event) {
  }
  //endregion not used now

  //endregion BIKE EVENTS

  @Subscribe public void onEvent(OpenMenuRequestEvent openMenuRequestEvent) {
    // Lets any page open the drawer by posting an event instead of holding the drawer itself.
    drawerLayout.openDrawer(Gravity.START);
  }

  //region demos

  /***
   * Shows the lock screen when a connected dashboard is visible, otherwise removes it.
   */
  @Subscribe public void onEvent(LockedEvent lockedEvent) {
    if (currentFragment instanceof BaseConnectedDashboardFragment) {
      showLock();
    } else {
      removeLockFragment();
    }
  }

  /***
   * This event means that the current chosen bike is unlocked.
   */
  @Subscribe public void onEvent(UnlockedEvent unlockedEvent) {
    // hideLock shows the unlock state first and removes the overlay afterwards.
    hideLock();
  }


  @Subscribe public void onEvent(GPSEnabled gpsEnabled) {
    Timber.d("GPS_ENABLED:" + gpsEnabled.isEnabled());
    // Each change of GPS state either dismisses or shows the same dialog.
    if (gpsEnabled.isEnabled()) {
      hideAlertMessageNoGps();
    } else {
      showAlertMessageNoGps();
    }
  }

  //endregion demos

  @Subscribe public void onEvent(ReturnToLoginRequestedEvent request) {
    // The reset logged the user out, so this activity is finished, as the logout handler does.
    startActivity(new Intent(this, AuthenticationActivity.class));
    // Unlike the logout handler, this runs on the posting thread and keeps the default transition.
    finish();
  }

  @Subscribe public void onEvent(ShowAlertDialogEvent event) {
    // The posted title and message are shown with a single yes label; the remaining arguments are
    // passed as null.
    DialogFactory.showAlertDialog(this, event.getTitle(), event.getMessage(), getString(R.string.generic_yes), null, null, null);
  }

  @Subscribe public void onEvent(RestoreEOLEvent event) {
    // The back arrow is wired before the page opens and leads to a new maintenance page with a
    // reverse slide; the factory and deep reset handlers below repeat the same pattern.
    bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
    bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> {
      openFragment(new MaintenanceFragment(), SlideAnimation.SLIDE_LEFT_TO_RIGHT);
    });
    openFragment(new RestoreEOLFragment(), SlideAnimation.SLIDE_RIGHT_TO_LEFT);
  }

  @Subscribe public void onEvent(FactoryResetEvent event) {
    bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
    bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> {
      openFragment(new MaintenanceFragment(), SlideAnimation.SLIDE_LEFT_TO_RIGHT);
    });
    openFragment(new FactoryResetFragment(), SlideAnimation.SLIDE_RIGHT_TO_LEFT);
  }

  @Subscribe public void onEvent(DeepResetEvent event) {
    bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
    bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> {
      openFragment(new MaintenanceFragment(), SlideAnimation.SLIDE_LEFT_TO_RIGHT);
    });
    openFragment(new DeepMemoryResetFragment(), SlideAnimation.SLIDE_RIGHT_TO_LEFT);
  }

  //endregion SUBSCRIBERS

  //region METHODS

  private BikeManager getBikeManager() {
    // The bike manager belongs to the application object, so it outlives this activity and is the
    // same instance everywhere it is fetched.
    return BitrideApplication.getInstance().getBikeManager();
  }

  /**
   * Opens the dashboard for the current bike: reverse true slides left-to-right for going back,
   * false slides right-to-left. The whole body runs on the UI thread, and the bike status is read
   * when the block runs, not when the method is called.
   */
  private void showDashboard(boolean reverse) {

    runOnUiThread(() -> {
      // fault flag 6 forces the maintenance page instead of the dashboard
      if (getBikeManager().getActualStatus() == BikeManager.BikeStatus.CONNECTED_AND_AUTHENTICATED && (getBikeManager().getData().getFaults1())[6]) {
        // This diversion opens maintenance with the recall flag set.
        showMaintenanceFragment(true, false);
        return;
      }

      SlideAnimation animation = reverse ? SlideAnimation.SLIDE_LEFT_TO_RIGHT : SlideAnimation.SLIDE_RIGHT_TO_LEFT;

      // Connected pages are picked first by device type, then by customer.
      if (getBikeManager().getActualStatus() == BikeManager.BikeStatus.CONNECTED_AND_AUTHENTICATED) {

        BaseConnectedDashboardFragment fragment = null;
        DeviceType deviceType = DeviceType.fromBike(getBikeManager().getActualBike());
        Customer customer = getBikeManager().getActualBike().getCustomer();

        // Example: a BIKE from SPARTA gets its own dashboard, while a BIKE from VELLO gets the
        // generic one set up with BIKE and VELLO; a SMART_WHEEL always gets the generic one with
        // FLYKLY whatever its customer.
        switch (deviceType) {

          case BIKE:
            switch (customer) {
              case VELLO:
              case FLYKLY:
              case ZALVANEX:
              case VITTORIA:
              case COOPER:
              case FIXIE:
              case ORTLER:
                fragment = getBikeGenericDashboardForDeviceTypeAndCustomer(deviceType, customer);
                break;
              case SPARTA:
                fragment = new BikeSpartaDashboardFragment();
                break;
            }
            break;
          case SMART_WHEEL:
            fragment = getBikeGenericDashboardForDeviceTypeAndCustomer(deviceType, Customer.FLYKLY);
            break;
          // Every BIKE_PLUS customer other than VELLO gets the standard Bike Plus dashboard.
          case BIKE_PLUS:

            switch (customer) {
              case VELLO:
                fragment = new BikePlusVelloDashboardFragment();
                break;
              case ZALVANEX:
                fragment = new BikePlusDashboardFragment();
                break;
              default:
                fragment = new BikePlusDashboardFragment();
                break;
            }
            break;

          case SMART_PED:

            // SMART_PED passes the bike's own customer only for KOSTKA; every other customer is
            // set up as FLYKLY.
            switch (customer) {
              case FLYKLY:
                fragment = getBikeGenericDashboardForDeviceTypeAndCustomer(deviceType, Customer.FLYKLY);
                break;
              case KOSTKA:
                fragment = getBikeGenericDashboardForDeviceTypeAndCustomer(deviceType, Customer.KOSTKA);
                break;
              default:
                fragment = getBikeGenericDashboardForDeviceTypeAndCustomer(deviceType, Customer.FLYKLY);
                break;
            }
            break;
        }

        openFragment(fragment, animation);
        // The logo uses the bike's real customer even when the dashboard was set up with FLYKLY.
        bitrideHeader.getLogo().setImageResource(Customizer.getExtendedLogoResourceIdForDeviceTypeAndCustomer(deviceType, customer));
        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_hamburger);
        bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
        // The gear opens settings with a forward slide.
        bitrideHeader.showRightButtonWithResId(R.drawable.icon_gear);
        bitrideHeader.getRightButtonLayout().setOnClickListener(v -> showSettings(false));
      } else {
        // The lock overlay is removed before the disconnected dashboard opens, so it cannot stay
        // above that page.
        removeLockFragment();
        openFragment(new DisconnectedDashboardFragment(), animation);
        bitrideHeader.hideRightButton();
        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_hamburger);
        bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
      }
    });
  }

  /**
   * Does nothing unless the bike is connected and authenticated; the page sits between the
   * dashboard (back) and info (right button).
   */
  private void showSettings(boolean reverse) {
    runOnUiThread(() -> {

      SlideAnimation animation = reverse ? SlideAnimation.SLIDE_LEFT_TO_RIGHT : SlideAnimation.SLIDE_RIGHT_TO_LEFT;

      if (getBikeManager().getActualStatus() == BikeManager.BikeStatus.CONNECTED_AND_AUTHENTICATED) {
        BaseDashboardSettingsInfoFragment fragment = null;
        DeviceType deviceType = DeviceType.fromBike(getBikeManager().getActualBike());
        Customer customer = getBikeManager().getActualBike().getCustomer();

        // BIKE and SMART_WHEEL share generic settings set up with type and customer; BIKE_PLUS
        // separates VELLO from all other customers; SMART_PED has its own page, also given type
        // and customer.
        switch (deviceType) {
          case BIKE:
          case SMART_WHEEL:
            fragment = new GenericSettingsFragment();
            fragment.setDeviceTypeAndCustomer(deviceType, customer);
            break;
          case BIKE_PLUS:
            switch (customer) {
              case VELLO:
                fragment = new BikePlusVELLOSettingsFragment();
                break;
              default:
                fragment = new BikePlusSettingsFragment();
                break;
            }
            break;
          case SMART_PED:
            fragment = new SmartpedSettingsFragment();
            fragment.setDeviceTypeAndCustomer(deviceType, customer);
            break;
        }

        openFragment(fragment, animation);
        bitrideHeader.getLogo().setImageResource(Customizer.getExtendedLogoResourceIdForDeviceTypeAndCustomer(deviceType, customer));
        bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
        bitrideHeader.getLeftButtonLayout().setOnClickListener(view -> showDashboard(true));
        bitrideHeader.showRightButtonWithResId(R.drawable.icon_info);
        bitrideHeader.getRightButtonLayout().setOnClickListener(view -> showInfo(false));
      }
    });
  }

  /**
   * Unlike the other show helpers this one does not move onto the UI thread, so it must be called
   * from it; both callers here are header click listeners.
   */
  private void showInfo(boolean reverse) {
    if (getBikeManager().getActualStatus() == BikeManager.BikeStatus.CONNECTED_AND_AUTHENTICATED) {

      DeviceType deviceType = DeviceType.fromBike(getBikeManager().getActualBike());
      Customer customer = getBikeManager().getActualBike().getCustomer();
      BaseInfoFragment fragment = null;

      // Only the generic page for BIKE and SMART_WHEEL is given type and customer; the other two
      // pages are used without them.
      switch (deviceType) {
        case SMART_WHEEL:
        case BIKE:
          fragment = new GenericInfoFragment();
          fragment.setDeviceTypeAndCustomer(deviceType, customer);
          break;
        case SMART_PED:
          fragment = new SmartpedInfoFragment();
          break;
        case BIKE_PLUS:
          fragment = new BikePlusInfoFragment();
          break;
      }

      openFragment(fragment, reverse ? SlideAnimation.SLIDE_LEFT_TO_RIGHT : SlideAnimation.SLIDE_RIGHT_TO_LEFT);
      bitrideHeader.getLogo().setImageResource(Customizer.getExtendedLogoResourceIdForDeviceTypeAndCustomer(deviceType, customer));
      bitrideHeader.showLeftButtonWithResId(R.drawable.icon_back_arrow);
      // Info sits one level below settings, so back returns there with a reverse slide; the chain
      // is dashboard, settings, info.
      bitrideHeader.getLeftButtonLayout().setOnClickListener(view -> showSettings(true));
      bitrideHeader.hideRightButton();
    }
  }

  /**
   * Builds the generic dashboard for the given pair; callers choose the customer, which may differ
   * from the bike's own.
   */
  private BikeGenericDashboardFragment getBikeGenericDashboardForDeviceTypeAndCustomer(DeviceType deviceType, Customer customer) {
    BikeGenericDashboardFragment fragment = new BikeGenericDashboardFragment();
    fragment.setDeviceTypeAndCustomer(deviceType, customer);
    return fragment;
  }

  private void showProfile(boolean reverse) {
    // removeLockFragment posts its own UI-thread block, so both steps run on the UI thread.
    removeLockFragment();
    runOnUiThread(() -> {

      // Here reverse true gives SLIDE_LEFT_TO_RIGHT, the same mapping as showDashboard and
      // showSettings.
      openFragment(new ProfileFragment(), reverse ? SlideAnimation.SLIDE_LEFT_TO_RIGHT : SlideAnimation.SLIDE_RIGHT_TO_LEFT);
      bitrideHeader.showLeftButtonWithResId(R.drawable.icon_hamburger);
      bitrideHeader.hideRightButton();
      bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
    });
  }

  /**
   * Adds the lock page only while the overlay is hidden, so repeated locked events do not stack
   * lock pages; the container is made visible and the status bar darkened before the transaction.
   */
  private void showLock() {
    runOnUiThread(() -> {
      if (lockFragmentContainer.getVisibility() == View.GONE) {
        lockFragmentContainer.setVisibility(View.VISIBLE);
        setStatusBarColorLight(false);
        LockFragment lockFragment = new LockFragment();
        // The lock page is set up with the bike's device type and customer.
        lockFragment.setDeviceTypeAndCustomer(DeviceType.fromBike(getBikeManager().getActualBike()), getBikeManager().getActualBike().getCustomer());
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
          FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
          fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
          // Added under the shared tag so hideLock and removeLockFragment can find it later.
          fragmentTransaction.replace(R.id.root_lock_fragment_container, lockFragment, LOCK_FRAGMENT_TAG);
          fragmentTransaction.commit();
        }
      }
    });
  }

  /**
   * Acts only when the overlay is visible and the lock page is found by its tag: it shows the
   * unlock state, then removes the overlay one second later.
   */
  private void hideLock() {
    if (lockFragmentContainer.getVisibility() == View.VISIBLE) {
      LockFragment lockFragment = (LockFragment) getSupportFragmentManager().findFragmentByTag(LOCK_FRAGMENT_TAG);
      if (lockFragment != null) {
        lockFragment.showUnlock();
        // The RxJava timer fires off the UI thread, which removeLockFragment handles by posting
        // its work to the UI thread itself.
        Observable.timer(1, TimeUnit.SECONDS).subscribe(aLong -> {
          removeLockFragment();
        });
      }
    }
  }

  private void removeLockFragment() {
    runOnUiThread(() -> {
      // The status bar goes light again even when no lock page is found; the container is hidden
      // only when a page was actually removed.
      setStatusBarColorLight(true);
      LockFragment lockFragment = (LockFragment) getSupportFragmentManager().findFragmentByTag(LOCK_FRAGMENT_TAG);
      if (lockFragment != null) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Fades the lock page out on removal.
        fragmentTransaction.setCustomAnimations(R.anim.fade_out, R.anim.fade_out);
        fragmentTransaction.remove(lockFragment);
        fragmentTransaction.commit();
        lockFragmentContainer.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Opens maintenance for the connected bike with the given recall flag and sets the logo from its
   * type and customer; an actual bike must be present when the block runs.
   */
  private void showMaintenanceFragment(boolean isRecalled, boolean isResetKmAutomaticProcedure) {
    runOnUiThread(() -> {
      openFragment(MaintenanceFragment.newInstance(isRecalled), SlideAnimation.SLIDE_RIGHT_TO_LEFT);
      DeviceType deviceType = DeviceType.fromBike(getBikeManager().getActualBike());
      Customer customer = getBikeManager().getActualBike().getCustomer();
      bitrideHeader.getLogo().setImageResource(Customizer.getExtendedLogoResourceIdForDeviceTypeAndCustomer(deviceType, customer));
      bitrideHeader.showLeftButtonWithResId(R.drawable.icon_hamburger);
      bitrideHeader.hideRightButton();
      bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
    });
  }

  /***
   * Posts whether the maintenance item of the navigation menu should be shown or not.
   */

  private void showMaintenanceMenuItem() {

    // Nothing is posted when no bike is selected, so the menu item keeps its last state.
    if (getBikeManager().getActualBike() != null) {

      // All four conditions must hold to show the item: the firmware version, parsed as a decimal
      // integer, is at least 75; the bike has its recall flag; it is registered; and no reset-km
      // error is recorded. Example: version "80" with the rest true shows it, "74" hides it. A
      // non-numeric version throws NumberFormatException here.
      if (Integer.parseInt(getBikeManager().getActualBike().getFwVersion()) >= 75 && getBikeManager().getActualBike().isRecall() && getBikeManager().getData().getBikeRegistered() && !rootController.errorInResetKmProcedure()) {
        EventBus.getDefault().post(new ShowMaintenanceMenuItemEvent(true));
      } else {
        EventBus.getDefault().post(new ShowMaintenanceMenuItemEvent(false));
      }
    }
  }

  private void initGpsReceiver() {
    LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    // Runs before createAlertGps in onCreate, while the dialog is still null.
    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      showAlertMessageNoGps();
    }
    // Reuses an existing receiver but registers it on every call.
    if (gpsReceiver == null) {
      gpsReceiver = new GPSBroadCastReceiver();
    }
    // The filter matches broadcasts sent whenever a location provider is switched on or off.
    registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
  }

  //endregion METHODS

  //region [====FRAGMENT ANIMATION MANAGER====]

  @Override void willOpenFragment(BaseFragment fragmentToOpen) {

    // Every page except the disconnected dashboard gets the small bottom line on the header.
    bitrideHeader.setHeaderBottomLineSmall(!(fragmentToOpen instanceof DisconnectedDashboardFragment));
  }

  //endregion [====FRAGMENT ANIMATION MANAGER====]

  //region [====CALLBACKS IMPLEMENTATION]

  @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    // The failure details in the result are not shown; only a generic error title and internet
    // message appear.
    DialogFactory.showAlertDialog(this, getString(R.string.generic_error_title), getString(R.string.generic_error_internet_message), null, null, null, null);
  }

  //endregion [====CALLBACKS IMPLEMENTATION]
  //region LISTENER CLASSES

  private void createAlertGps() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Not cancelable, so back or an outside tap cannot close it; it goes away when GPS comes back
    // or when its one button, which opens the location settings screen, is pressed. onResume then
    // checks again.
    builder.setMessage(getString(R.string.gps_permissions_request_title)).setCancelable(false).setPositiveButton(getString(R.string.gps_open_settings_button), (dialog, id) -> startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    alertGps = builder.create();
  }

  private void showAlertMessageNoGps() {
    // Ignored before createAlertGps has built the dialog.
    if (alertGps != null) {
      alertGps.show();
    }
  }

  /**
   * Safe to call when the dialog is not showing; dismiss on a hidden dialog has no effect.
   */
  private void hideAlertMessageNoGps() {
    if (alertGps != null) {
      alertGps.dismiss();
    }
  }

  /**
   * A row click does not switch pages at once: it attaches a drawer listener and closes the
   * drawer, and the page opens in onDrawerClosed.
   */
  private class NavigationViewClickListener implements View.OnClickListener {

    @Override public void onClick(View view) {
      // Only the latest click's listener stays attached; the previous one is removed so an earlier
      // click cannot also fire on this close.
      if (drawerListener != null) {
        drawerLayout.removeDrawerListener(drawerListener);
      }
      // The listener stays attached after it fires, so a later drawer close without a new click
      // shows the same page again.
      drawerListener = new DrawerLayout.DrawerListener() {
        @Override public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override public void onDrawerOpened(View drawerView) {

        }

        @Override public void onDrawerClosed(View drawerView) {
          // The clicked row's id is captured from this click and used when the drawer finishes
          // closing.
          showPageForSelectedId(view.getId());
        }

        @Override public void onDrawerStateChanged(int newState) {

        }
      };

      drawerLayout.addDrawerListener(drawerListener);
      // The header is reset to the top-level look before the chosen page sets its own.
      bitrideHeader.showLeftButtonWithResId(R.drawable.icon_hamburger);
      bitrideHeader.hideRightButton();
      bitrideHeader.getLeftButtonLayout().setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
      drawerLayout.closeDrawers();
    }

    /**
     * Maps the clicked row's view id to a page; by this point the drawer has already closed.
     */
    private void showPageForSelectedId(int id) {
      switch (id) {
        case R.id.navigation_view_ride_layout:
          showDashboard(false);
          break;
        case R.id.navigation_view_maps_layout:
          // The lock overlay is removed before any non-dashboard page opens.
          removeLockFragment();
          openFragment(new MapFragment(), SlideAnimation.SLIDE_RIGHT_TO_LEFT);
          break;
        case R.id.navigation_view_profile_layout:
          showProfile(false);
          break;
        case R.id.navigation_view_mydevices_layout:
          // With no saved bikes, the devices row leads to the dashboard instead.
          if (Bike.bikeSavedCount(RootActivity.this) == 0) {
            showDashboard(false);
          } else {
            removeLockFragment();
            openFragment(new MyDevicesFragment(), SlideAnimation.SLIDE_RIGHT_TO_LEFT);
          }
          break;
        case R.id.navigation_view_support_layout:

          removeLockFragment();

          // Opening support while its home is already current is skipped, so the page is not
          // rebuilt.
          if (!(currentFragment instanceof SupportFragment)) {
            SupportFragment fragment = new SupportFragment();
            fragment.setSupportController(supportController);
            openFragment(fragment, SlideAnimation.SLIDE_RIGHT_TO_LEFT);
          }
          break;
        case R.id.navigation_view_maintenance_layout:
          // Opened with both the recall and reset-km flags off.
          showMaintenanceFragment(false, false);
          break;
      }
    }
  }
//endregion

}
