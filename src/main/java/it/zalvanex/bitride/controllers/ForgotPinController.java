/*
 * Asks the web service to start a forgotten-PIN procedure for the bike currently selected in the
 * bike manager, and reports progress to a delegate. The delegate is told right away that the
 * request is in progress. The call runs on a new thread, and its outcome is delivered on the main
 * thread.
 */
package it.zalvanex.bitride.controllers;

import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bitride.BitrideApplication;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgotPinController {

    private ForgotPinDelegate delegate;
    private Subscription forgotPinSubscription;
    private WebServicesManager webServicesManager;

    public ForgotPinController(ForgotPinDelegate delegate) {
        this.delegate = delegate;
    }

    public void sendForgotPinRequest() {
        delegate.forgotPinInProgress();
        webServicesManager = new WebServicesManager();
        // A bike must be selected in the bike manager before this is called. Success is reported
        // only when the stream completes; any values it emits are ignored.
        forgotPinSubscription = webServicesManager.forgotPin(BitrideApplication.getInstance().getBikeManager().getActualBike().getAddress())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        successResponse -> {},
                        errorResponse -> delegate.forgotPinError(),
                        () -> delegate.forgotPinSuccess()
                );
    }

    public interface ForgotPinDelegate {
        void forgotPinInProgress();
        void forgotPinSuccess();
        void forgotPinError();
    }

}
