/*
 * Shared base for the app's fragments. It stays registered with the default EventBus from onCreate
 * to onDestroy and loads the app typefaces. It also offers helpers for alert dialogs, a single
 * tracked progress dialog and hiding the soft keyboard. The progress-dialog helpers post their
 * work to the UI thread and check there that the activity still exists and is not finishing. The
 * fragment keeps only the most recently shown progress dialog, so edit and hide act on that one.
 */
package it.zalvanex.bitride.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import it.zalvanex.bitride.custom_ui.BitrideDialog;
import it.zalvanex.bitride.utils.BitrideFonts;
import it.zalvanex.bitride.utils.DialogFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends Fragment {

    /**
     * Loaded once in onCreate from BitrideFonts so subclasses can style labels without loading the
     * fonts again.
     */
    protected Typeface book = null, demiBold = null, semiBold = null, bold = null, extraLightFace = null;

    /**
     * Holds the latest dialog from either progress helper; each new show replaces this reference.
     */
    protected BitrideDialog progressDialog = null;
    protected BitrideDialog alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events reach the fragment even while its view is
        // destroyed.
        EventBus.getDefault().register(this);
        this.bold = BitrideFonts.getBoldTypeface(this.getContext());
        this.book = BitrideFonts.getRegularTypeface(this.getContext());
        this.semiBold = BitrideFonts.getSemiBoldTypeface(this.getContext());
        this.demiBold = BitrideFonts.getDemiBoldTypeface(this.getContext());
        this.extraLightFace = BitrideFonts.getExtraLightTypeface(this.getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onEvent(Object event) {
    }

    public void showAlertDialog(String title, String message) {
        this.showAlertDialog(0, title, message, null, null);
    }

    public void showAlertDialog(int icon, String title, String message) {
        this.showAlertDialog(icon, title, message, null, null);
    }

    /**
     * Passes null for the first button and puts the given text and listener in the second-button
     * slot of the seven-argument call.
     */
    public void showAlertDialog(int icon, String title, String message, String firstButtonText, View.OnClickListener firstListener) {
        this.showAlertDialog(icon, title, message, null, null, firstButtonText, firstListener);
    }

    /**
     * Nothing is shown while the fragment is detached; only the title, message and button
     * arguments are passed on to DialogFactory, and the icon is not.
     */
    public void showAlertDialog(int icon, String title, String message, String firstButtonText, View.OnClickListener firstListener, String secondButtonText, View.OnClickListener secondListener) {
        if (this.getActivity() != null) {
            DialogFactory.showAlertDialog(this.getActivity(), title, message, firstButtonText, firstListener, secondButtonText, secondListener);
        }
    }

    /**
     * The chain of overloads fills in defaults: animation on and imeActionId -1.
     */
    public void showProgressDialogWithTitleAndMessage(final int icon, final String title, final String message) {
        this.showProgressDialogWithTitleAndMessage(icon, title, message, true);
    }

    public void showProgressDialogWithTitleAndMessage(final int icon, final String title, final String message, int imeActionId) {
        this.showProgressDialogWithTitleAndMessage(icon, title, message, true, imeActionId);
    }

    public void showProgressDialogWithTitleAndMessage(final int icon, final String title, final String message, boolean withAnimation) {
        this.showProgressDialogWithTitleAndMessage(icon, title, message, withAnimation, -1);
    }

    public void showProgressDialogWithTitleAndMessage(final int ic, final String t, final String m, final boolean withAnimation, int imeActionId) {
        // The lambda checks the activity again because it may be finishing by the time the lambda
        // runs on the UI thread. Back and outside touches cannot cancel the dialog, so it stays
        // until hideProgressDialog.
        this.getActivity().runOnUiThread(() -> {

            if (this.getActivity() != null && !this.getActivity().isFinishing()) {

                BitrideDialog.BitrideDialogBuilder builder = new BitrideDialog.BitrideDialogBuilder(this.getActivity());
                builder.setCancelable(false).setCanceledOnTouchOutside(false).setIcon(ic).setTitle(t).setMessage(m).setIconAnimation(withAnimation);
                this.progressDialog = builder.create();
                this.progressDialog.show();
            }

        });
    }

    public void showCircularProgressDialog(final String message) {
        this.getActivity().runOnUiThread(() -> {

            if (this.getActivity() != null && !this.getActivity().isFinishing()) {
                BitrideDialog.BitrideDialogBuilder builder = new BitrideDialog.BitrideDialogBuilder(this.getActivity());
                // The same non-cancellable dialog, but with a circular progress indicator and a
                // message and no title or icon.
                builder.setCancelable(false).setCanceledOnTouchOutside(false).showCircularProgress(true).setMessage(message);
                this.progressDialog = builder.create();
                this.progressDialog.show();
            }

        });
    }

    /**
     * A null title or message leaves that part unchanged, so callers can update just one of them.
     */
    public void editProgressDialogWithTitleAndMessage(final String title, final String message) {
        this.getActivity().runOnUiThread(() -> {

            if (this.getActivity() != null && !this.getActivity().isFinishing() && this.progressDialog != null) {
                if (title != null) {
                    this.progressDialog.setTitle(title);
                }
                if (message != null) {
                    this.progressDialog.setMessage(message);
                }
            }
        });
    }

    public BitrideDialog getProgressDialog() {
        return this.progressDialog;
    }

    /**
     * Dismisses the dialog held in progressDialog; the field keeps the dismissed instance.
     */
    public void hideProgressDialog() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(() -> {

                if (this.getActivity() != null && !this.getActivity().isFinishing() && this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
            });
        }
    }

    public void setupViewForHideKeyboard(final View view) {
        // Every view except EditText and ImageButton gets a listener that hides the keyboard and
        // returns false, so the touch is still handled normally; child views are visited
        // recursively.
        if (!(view instanceof EditText) && !(view instanceof ImageButton)) {
            view.setOnTouchListener((v, event) -> {
                this.hideKeyboard();
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupViewForHideKeyboard(innerView);
            }
        }
    }

    public void hideKeyboard() {
        if (this.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The fragment's root view supplies the window token; flags 0 means no special hide
            // condition.
            imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
        }
    }
}
