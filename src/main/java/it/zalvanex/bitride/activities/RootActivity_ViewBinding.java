/*
 * Connects RootActivity's header, drawer layout, navigation view and two fragment containers to
 * their views, along with the layout, icon and title label of each navigation menu entry, and
 * clears all of them on unbind. The constructor that takes only the activity searches the window's
 * decor view, so it must run after the content view is set. unbind may run once, and afterwards
 * every bound field of the activity is null.
 */
package it.zalvanex.bitride.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.BitrideHeader;

public class RootActivity_ViewBinding implements Unbinder {
  private RootActivity target;

  @UiThread
  public RootActivity_ViewBinding(RootActivity target) {
    // The decor view covers the whole window, so both the content and the drawer's navigation view
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RootActivity_ViewBinding(RootActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view has a different type, so
    // the layout must contain every one of these views.
    target.bitrideHeader = Utils.findRequiredViewAsType(source, R.id.bitride_header, "field 'bitrideHeader'", BitrideHeader.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.root_drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.root_navigation_view, "field 'navigationView'", NavigationView.class);
    // Two separate containers are bound: lockFragmentContainer, and rootFragmentContainer, whose
    // id root_fragment_container is also the one BaseActivity.openFragment places fragments in.
    target.lockFragmentContainer = Utils.findRequiredViewAsType(source, R.id.root_lock_fragment_container, "field 'lockFragmentContainer'", FrameLayout.class);
    target.rootFragmentContainer = Utils.findRequiredViewAsType(source, R.id.root_fragment_container, "field 'rootFragmentContainer'", FrameLayout.class);
    // Each navigation entry binds three views in order, its layout, icon and title label, for
    // ride, maps, profile, my devices, support and maintenance.
    target.rideLayout = Utils.findRequiredViewAsType(source, R.id.navigation_view_ride_layout, "field 'rideLayout'", PercentRelativeLayout.class);
    target.rideIcon = Utils.findRequiredViewAsType(source, R.id.navigation_view_ride_icon_img, "field 'rideIcon'", ImageView.class);
    target.rideTitleLbl = Utils.findRequiredViewAsType(source, R.id.navigation_view_ride_title_lbl, "field 'rideTitleLbl'", TextView.class);
    target.mapsLayout = Utils.findRequiredViewAsType(source, R.id.navigation_view_maps_layout, "field 'mapsLayout'", PercentRelativeLayout.class);
    target.mapsIcon = Utils.findRequiredViewAsType(source, R.id.navigation_view_maps_img, "field 'mapsIcon'", ImageView.class);
    target.mapsTitleLbl = Utils.findRequiredViewAsType(source, R.id.navigation_view_maps_title_lbl, "field 'mapsTitleLbl'", TextView.class);
    target.profileLayout = Utils.findRequiredViewAsType(source, R.id.navigation_view_profile_layout, "field 'profileLayout'", PercentRelativeLayout.class);
    target.profileIcon = Utils.findRequiredViewAsType(source, R.id.navigation_view_profile_img, "field 'profileIcon'", ImageView.class);
    target.profileTitleLbl = Utils.findRequiredViewAsType(source, R.id.navigation_view_profile_title_lbl, "field 'profileTitleLbl'", TextView.class);
    target.myDevicesLayout = Utils.findRequiredViewAsType(source, R.id.navigation_view_mydevices_layout, "field 'myDevicesLayout'", PercentRelativeLayout.class);
    target.myDevicesIcon = Utils.findRequiredViewAsType(source, R.id.navigation_view_mydevices_img, "field 'myDevicesIcon'", ImageView.class);
    target.myDevicesTitleLbl = Utils.findRequiredViewAsType(source, R.id.navigation_view_mydevices_title_lbl, "field 'myDevicesTitleLbl'", TextView.class);
    target.supportLayout = Utils.findRequiredViewAsType(source, R.id.navigation_view_support_layout, "field 'supportLayout'", PercentRelativeLayout.class);
    target.supportIcon = Utils.findRequiredViewAsType(source, R.id.navigation_view_support_img, "field 'supportIcon'", ImageView.class);
    target.supportTitleLbl = Utils.findRequiredViewAsType(source, R.id.navigation_view_support_title_lbl, "field 'supportTitleLbl'", TextView.class);
    target.maintenanceLayout = Utils.findRequiredViewAsType(source, R.id.navigation_view_maintenance_layout, "field 'maintenanceLayout'", PercentRelativeLayout.class);
    target.maintenanceIcon = Utils.findRequiredViewAsType(source, R.id.navigation_view_maintenance_img, "field 'maintenanceIcon'", ImageView.class);
    target.maintenanceTitleLbl = Utils.findRequiredViewAsType(source, R.id.navigation_view_maintenance_title_lbl, "field 'maintenanceTitleLbl'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RootActivity target = this.target;
    // Makes a second unbind fail instead of repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields in the same order they were bound, so the activity keeps no references to
    // these views afterwards.
    target.bitrideHeader = null;
    target.drawerLayout = null;
    target.navigationView = null;
    target.lockFragmentContainer = null;
    target.rootFragmentContainer = null;
    target.rideLayout = null;
    target.rideIcon = null;
    target.rideTitleLbl = null;
    target.mapsLayout = null;
    target.mapsIcon = null;
    target.mapsTitleLbl = null;
    target.profileLayout = null;
    target.profileIcon = null;
    target.profileTitleLbl = null;
    target.myDevicesLayout = null;
    target.myDevicesIcon = null;
    target.myDevicesTitleLbl = null;
    target.supportLayout = null;
    target.supportIcon = null;
    target.supportTitleLbl = null;
    target.maintenanceLayout = null;
    target.maintenanceIcon = null;
    target.maintenanceTitleLbl = null;
  }
}
