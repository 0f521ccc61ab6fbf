/*
 * Handles the user's session: logging in with typed or cached credentials, logout, password reset
 * and change, profile updates, email validation and registration. Network work goes through
 * WebServicesManager, and the signed-in user is cached through UserPreferenceController. Each
 * async method creates a PublishSubject, subscribes it to the web call, and returns it.
 * PublishSubject does not replay, so a caller only sees events emitted after it subscribes. Emails
 * are lowercased before they are sent or stored. actualUser holds the current session user; it is
 * written by the login paths and updateProfile and read by changePassword.
 */
package it.zalvanex.bitride.controllers;

import android.content.Context;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.events.DisconnectionRequiredEvent;
import it.zalvanex.bikesdk.utils.NetworkUtils;
import it.zalvanex.bitride.model.data_models.User;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.webservices.WebServicesManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class AuthenticationController {

    private Context context;
    /**
     * Session user. It is set by login, loginWithSavedUser, updateProfile and setActualUser.
     * changePassword needs it to be non-null.
     */
    private User actualUser;

    private NetworkUtils networkUtils;
    private UserPreferenceController userPreferenceController;

    /**
     * Leaves every field null. Methods that read context, userPreferenceController or networkUtils
     * need the two-argument constructor instead.
     */
    public AuthenticationController() {}

    public AuthenticationController(Context context, UserPreferenceController userPreferenceController) {
        this.context = context;
        this.userPreferenceController = userPreferenceController;
        this.networkUtils = new NetworkUtils();
    }

    // Getters & Setters

    public void setActualUser(User actualUser) {
        this.actualUser = actualUser;
    }

    /**
     * Replaces the helper that isInternetAvailable asks for connectivity.
     */
    public void setNetworkUtils(NetworkUtils networkUtils) {
        this.networkUtils = networkUtils;
    }

    // Methods

    public boolean isThereAnUserSavedInCache() {
        return this.userPreferenceController.isThereAnUserSavedInCache();
    }

    public String getLastUsedEmailAddress() {
        User bitrideInfo = this.userPreferenceController.getBitrideUserInfo();
        // Returns an empty string rather than null when no user is cached.
        return bitrideInfo != null ? bitrideInfo.getEmail() : "";
    }

    public boolean isInternetAvailable() {
        return this.networkUtils.isOnline(this.context);
    }

    /**
     * Reads the cached credentials and replays them through login. The returned subject errors
     * when nothing is cached or authentication fails. On success it completes without calling
     * onNext.
     */
    public PublishSubject<Void> loginWithSavedUser() {

        final PublishSubject<Void> loginWithSavedUserSubject = PublishSubject.create();

        UserPreferenceController userPreferenceController = new UserPreferenceController(this.context);
        User userInfo = userPreferenceController.getBitrideUserInfo();
        if (userInfo != null) {
            this.login(userInfo.getEmail().toLowerCase(), userInfo.getPassword())
                .subscribe(result -> {
                    // A null user from login is reported as failed authentication.
                    if (result == null) {
                        loginWithSavedUserSubject.onError(new Exception("Error during authentication"));
                    } else {
                        result.setEmail(result.getEmail().toLowerCase());
                        this.actualUser = result;
                        this.saveUserIntoPreferences(this.actualUser);
                        loginWithSavedUserSubject.onCompleted();
                    }
                }, loginWithSavedUserSubject::onError);
        } else {
            loginWithSavedUserSubject.onError(new Exception("Error during authentication"));
        }

        return loginWithSavedUserSubject;
    }

    public PublishSubject<User> login(String email, String password) {

        // Lowercasing here means the web call, the cached user and actualUser all get the same
        // form of the email.
        email = email.toLowerCase();
        final PublishSubject<User> loginSubject = PublishSubject.create();
        // The lambda below can only capture effectively final locals, and email is reassigned
        // above, so a final copy is needed.
        final String finalEmail = email;
        new WebServicesManager().login(email, password)
            .subscribe(result -> {
                if (result.isError()) {
                    loginSubject.onError(new Exception(result.errorMessage));
                } else {
                    // Merges the server's name and surname into the cached user when one exists.
                    // This keeps other cached fields, such as the km preference, that a fresh User
                    // would lose.
                    User bitrideUserInfo = new UserPreferenceController(this.context).getBitrideUserInfo();
                    if (bitrideUserInfo == null) {
                        bitrideUserInfo = new User(result.getName(), result.getSurname(), finalEmail, password);
                    } else {
                        bitrideUserInfo.setName(result.getName());
                        bitrideUserInfo.setLastName(result.getSurname());
                        bitrideUserInfo.setEmail(finalEmail);
                        bitrideUserInfo.setPassword(password);
                    }

                    // Credentials are cached only if the password is longer than 8 characters. For
                    // example, "abcd1234" (8) is not saved, but it still becomes actualUser and is
                    // emitted.
                    if (!this.hasUserToChangePassword(bitrideUserInfo)) {
                        this.saveUserIntoPreferences(bitrideUserInfo);
                    }

                    this.actualUser = bitrideUserInfo;
                    // Emits the user with onNext and never calls onCompleted.
                    loginSubject.onNext(bitrideUserInfo);
                }
            }, loginSubject::onError);

        return loginSubject;
    }

    /**
     * Clears the cached user, resets the profile image, then posts DisconnectionRequiredEvent on
     * the default EventBus for whoever handles disconnection.
     */
    public void logout() {
        this.deleteUserFromPreferences();
        new ProfileAvatarController(this.context).resetUserProfileImage();
        EventBus.getDefault().post(new DisconnectionRequiredEvent());
    }

    public boolean hasUserToChangePassword(User user) {
        // A null user gives false. A password of length 8 or less gives true: 8 characters gives
        // true, 9 gives false.
        return user != null && user.getPassword().length() <= 8;
    }

    public void setUserUnitsPreference(boolean kmPref) {

        User bitrideUserInfo = this.userPreferenceController.getBitrideUserInfo();
        // With no cached user the preference is silently dropped.
        if (bitrideUserInfo == null) {
            return;
        }

        bitrideUserInfo.setKmPreference(kmPref);
        this.userPreferenceController.setBitrideUserInfo(bitrideUserInfo);
    }

    public boolean isKmUserUnitsPreference() {
        // Defaults to kilometres when no user is cached.
        return this.userPreferenceController.getBitrideUserInfo() == null ||
                this.userPreferenceController.getBitrideUserInfo().isKmPreference();
    }


    //region Reset Password

    public PublishSubject<Void> resetPassword(String email) {

        // The server response value is ignored. Only on completion, observed on the main thread,
        // is the user logged out and the subject completed. Errors are forwarded unchanged.
        final PublishSubject<Void> subject = PublishSubject.create();

        new WebServicesManager().resetPassword(email.toLowerCase())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                }, subject::onError, () -> {
                    AuthenticationController.this.logout();
                    subject.onCompleted();
                });

        return subject;
    }


    //endregion

    //region Change Password

    public PublishSubject<Void> changePassword(String password) {

        // Builds the user to send with the new password. It uses actualUser's name and email, and
        // the cached record when one exists. actualUser's current password is sent as the old
        // password, and the email goes as both new and old email.
        User newUser = this.userPreferenceController.getBitrideUserInfo();
        if (newUser == null) {
            newUser = new User(this.actualUser.getName(), this.actualUser.getLastName(), this.actualUser.getEmail(), password);
        } else {
            newUser.setName(this.actualUser.getName());
            newUser.setLastName(this.actualUser.getLastName());
            newUser.setEmail(this.actualUser.getEmail());
            newUser.setPassword(password);
        }
        return this.updateProfile(newUser, newUser.getEmail(), this.actualUser.getPassword());
    }

    //endregion

    //region Update Profile

    public PublishSubject<Void> updateProfile(User newUser, String oldEmail, String oldPassword) {

        // The profile is changed remotely first. Only when the call completes, on the main thread,
        // are actualUser and the cache replaced with newUser. On error nothing local changes.
        final PublishSubject<Void> subject = PublishSubject.create();

        new WebServicesManager().updateProfile(newUser.getName(), newUser.getLastName(), newUser.getEmail().toLowerCase(),
                newUser.getPassword(), oldEmail.toLowerCase(), oldPassword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                }, subject::onError, () -> {
            AuthenticationController.this.actualUser = newUser;
            AuthenticationController.this.saveUserIntoPreferences(newUser);
            subject.onCompleted();
        });

        return subject;
    }

    //endregion

    //region Register

    public PublishSubject<Void> requestEmailValidationCode(String email) {

        // Only error and completion reach the caller; response values are discarded.
        final PublishSubject<Void> subject = PublishSubject.create();

        new WebServicesManager().requestEmailValidationCode(email.toLowerCase())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                }, subject::onError, subject::onCompleted);

        return subject;
    }

    public PublishSubject<Void> validateEmailWithCode(String email, String code) {

        final PublishSubject<Void> subject = PublishSubject.create();

        // Same pattern as requestEmailValidationCode: only error and completion are forwarded.
        new WebServicesManager().validateEmailWithCode(email.toLowerCase(), code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                }, subject::onError, subject::onCompleted);

        return subject;
    }

    public PublishSubject<Void> registerUser(String name, String lastname, String email, String password) {

        final PublishSubject<Void> subject = PublishSubject.create();

        // On completion, saved bike PINs are cleared before the new user is cached. actualUser is
        // left untouched, so it stays unset until a login.
        new WebServicesManager().registerUser(name, lastname, email.toLowerCase(), password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                }, subject::onError, () -> {
            AuthenticationController.this.deletePinsForSavedBikes();
            User user = new User(name, lastname, email.toLowerCase(), password);
            AuthenticationController.this.userPreferenceController.setBitrideUserInfo(user);
            subject.onCompleted();
        });

        return subject;
    }

    //endregion

    //region User data messages (SharedPreferences)

    private void saveUserIntoPreferences(User user) {
        // Uses a new UserPreferenceController on this.context instead of the one passed to the
        // constructor.
        UserPreferenceController userPreferenceController = new UserPreferenceController(this.context);
        userPreferenceController.setBitrideUserInfo(user);
    }

    private void deleteUserFromPreferences() {
        UserPreferenceController userPreferenceController = new UserPreferenceController(this.context);
        userPreferenceController.resetBitrideUserInfo();
    }

    /**
     * Sets each stored bike's PIN to an empty string and writes it back. If no bikes are stored,
     * nothing happens.
     */
    private void deletePinsForSavedBikes() {
        List<Bike> bikes = Bike.retrieveBikesListFromSharedPreferences(this.context);
        for (Bike bike: bikes) {
            bike.setPin("");
            bike.saveIntoSharedPreferences(this.context);
        }
    }

    //endregion
}
