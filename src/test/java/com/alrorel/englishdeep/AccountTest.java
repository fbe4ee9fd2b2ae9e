/*
 * Robolectric tests that drive the account screens through real clicks against the test server and
 * check stored preferences, snackbars, toasts and dialogs. Screen, input and server helpers such
 * as start, type, click, next, waitUntil and server.sms are inherited from AppTest. The tests
 * cover login, registration with OTP verification, forgotten and changed passwords, logout from
 * the drawer, and the forced logout that follows a stale secret key.
 */
package com.alrorel.englishdeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrorel.englishdeep.activity.ChangePasswordActivity;
import com.alrorel.englishdeep.activity.ForgotPassword;
import com.alrorel.englishdeep.activity.HomeCourseListActivity;
import com.alrorel.englishdeep.activity.LoginActivity;
import com.alrorel.englishdeep.activity.OTPVerificationActivity;
import com.alrorel.englishdeep.activity.RegisterActivity;
import com.alrorel.englishdeep.utility.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void loginStoresTheVerifiedProfileAndOpensHome() {
        login(MOBILE, PASSWORD);
        AppPreference preference = preference();
        // The stored user id reads back as the string "1".
        assertEquals("1", preference.getUserId());
        assertEquals("Asha Verma", preference.getName());
        assertEquals(MOBILE, preference.getMobile());
        assertEquals("asha@example.com", preference.getEmail());
        assertEquals("Teacher", preference.getProfession());
        assertEquals("B.A. English", preference.getEducation());
        assertNotNull(preference.getSecretKey());
    }

    @Test
    public void loginRefusesAShortPasswordAndShowsTheServersMessageForAWrongOne() {
        LoginActivity login = (LoginActivity) start();
        type(login, R.id.et_mobile, MOBILE);
        type(login, R.id.et_password, "12345");
        click(login, R.id.btn_login);
        assertSnackbar(login, "Enter Valid Password");
        // The short password is refused locally, so no loader dialog ever appears.
        assertFalse("no request, so no loader", showsDialog(login));

        type(login, R.id.et_password, "wrong-password");
        click(login, R.id.btn_login);
        assertSnackbar(login, "Invalid password");
        assertFalse(preference().isLoggedIn());
    }

    @Test
    public void registerRefusesAnEmptyFieldOrUntickedTermsBeforeAnyRequest() {
        RegisterActivity register = openRegister();
        fillRegistration(register, "9000000001");
        type(register, R.id.et_email, "");
        click(register, R.id.btn_register);
        // The blank email is the field that receives the error, while earlier fields, being
        // filled, pass.
        assertEquals("Error : Field cannot be empty", ((EditText) register.findViewById(R.id.et_email)).getError().toString());

        type(register, R.id.et_email, "ravi@example.com");
        ((CheckBox) register.findViewById(R.id.cb_terms)).setChecked(false);
        click(register, R.id.btn_register);
        assertSnackbar(register, "Error : Please Agree Terms and Condition");
        assertFalse("no request, so no loader", showsDialog(register));
    }

    @Test
    public void registerSendsAnOtpThatVerifiesTheUserAfterAWrongOne() {
        RegisterActivity register = openRegister();
        fillRegistration(register, "9000000001");
        click(register, R.id.btn_register);
        next(register, OTPVerificationActivity.class);
        assertEquals("9000000001", preference().getMobile());
        // The code is whatever digits the SMS contains, e.g. "Your OTP is 4821" gives "4821".
        String otp = server.sms("9000000001").replaceAll("\\D", "");

        // the launcher, and a login before verifying, come back to the OTP screen
        assertTrue(start() instanceof OTPVerificationActivity);
        // Clears the flag so the login screen is reachable; logging in as the still-unverified
        // user is then expected to lead back to the OTP screen.
        preference().setOtpScreen(false);
        OTPVerificationActivity verify = next(submitLogin(loginScreen(), "9000000001", "ravi1234"), OTPVerificationActivity.class);

        // A guaranteed wrong 4-digit code: 4821 becomes "4822", and 9999 wraps to "0000".
        type(verify, R.id.et_otp, String.format("%04d", (Integer.parseInt(otp) + 1) % 10000));
        click(verify, R.id.btn_verify);
        assertSnackbar(verify, "Invalid OTP");

        type(verify, R.id.et_otp, otp);
        click(verify, R.id.btn_verify);
        next(verify, HomeCourseListActivity.class);
        assertEquals("Ravi Kumar", preference().getName());
        assertEquals("M.Sc.", preference().getEducation());
        assertNotNull(preference().getSecretKey());
        // After a successful verification the waiting-for-OTP flag must be cleared, so the
        // launcher no longer returns to the OTP screen.
        assertFalse(preference().getOtpScreen());
    }

    @Test
    public void forgotPasswordNeedsTenDigitsAndAKnownNumber() {
        LoginActivity login = (LoginActivity) start();
        click(login, R.id.btn_forgot_password);
        ForgotPassword forgot = next(login, ForgotPassword.class);
        // Nine digits are refused locally before any request.
        type(forgot, R.id.et_mobile, "987654321");
        click(forgot, R.id.btn_forgot_password);
        assertSnackbar(forgot, "Enter Valid Mobile Number");

        type(forgot, R.id.et_mobile, "1111111111");
        click(forgot, R.id.btn_forgot_password);
        assertSnackbar(forgot, "Mobile number is not registered");

        type(forgot, R.id.et_mobile, MOBILE);
        click(forgot, R.id.btn_forgot_password);
        waitUntil(forgot::isFinishing);
        assertEquals("SMS Sent to registered phone number", ShadowToast.getTextOfLatestToast());
        // The new password is read as the digits in the SMS and must then work for login.
        String newPassword = server.sms(MOBILE).replaceAll("\\D", "");
        login(MOBILE, newPassword);
    }

    @Test
    public void changePasswordChecksInOrderThenAsksTheServer() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        click(home, R.id.btn_change_password);
        ChangePasswordActivity change = next(home, ChangePasswordActivity.class);
        // With every field empty, the first check asks for the current password.
        click(change, R.id.btn_change_password);
        assertEquals("Enter Current Password", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_old_password, "wrong-one");
        type(change, R.id.et_new_password, "fresh123");
        type(change, R.id.et_cpassword, "fresh124");
        click(change, R.id.btn_change_password);
        assertEquals("Password Not Matched", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_new_password, "wrong-one");
        type(change, R.id.et_cpassword, "wrong-one");
        click(change, R.id.btn_change_password);
        assertEquals("New Password Cannot be Same", ShadowToast.getTextOfLatestToast());

        type(change, R.id.et_new_password, "fresh123");
        type(change, R.id.et_cpassword, "fresh123");
        click(change, R.id.btn_change_password);
        // A wrong current password passes every local check, so only the server's reply can reject
        // it, shown as a toast.
        waitUntil(() -> "Message = Current password is wrong".equals(ShadowToast.getTextOfLatestToast()));

        type(change, R.id.et_old_password, PASSWORD);
        click(change, R.id.btn_change_password);
        next(change, HomeCourseListActivity.class);
        assertEquals("Password Change Successfully", ShadowToast.getTextOfLatestToast());
        // The changed password must work on a fresh login.
        next(submitLogin(loginScreen(), MOBILE, "fresh123"), HomeCourseListActivity.class);
    }

    @Test
    public void logoutFromTheDrawerClearsEverythingAndOpensLogin() {
        HomeCourseListActivity home = login(MOBILE, PASSWORD);
        click(home, R.id.btn_logout);
        confirm(latestDialog());
        next(home, LoginActivity.class);
        assertFalse(preference().isLoggedIn());
        assertNull(preference().getName());
    }

    @Test
    public void aStaleKeyGetsTheUnauthorisedAlertWhichLogsOut() {
        login(MOBILE, PASSWORD);
        String oldKey = preference().getSecretKey();
        // A second login issues a new key; restoring the old one below makes the next request use
        // a key the server no longer accepts.
        next(submitLogin(loginScreen(), MOBILE, PASSWORD), HomeCourseListActivity.class); // a new key
        assertNotEquals(oldKey, preference().getSecretKey());
        preference().setSecretKey(oldKey);

        // A fresh home screen sends its first request with the stale key; the unauthorised reply
        // must raise the alert.
        HomeCourseListActivity home = Robolectric.buildActivity(HomeCourseListActivity.class).setup().get();
        waitUntil(() -> latestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog alert = latestDialog();
        confirm(alert);
        next(home, LoginActivity.class);
        assertFalse(preference().isLoggedIn());
    }

    /**
     * Opens registration from the launcher's login screen, as a user would.
     */
    private static RegisterActivity openRegister() {
        LoginActivity login = (LoginActivity) start();
        click(login, R.id.btn_register);
        return next(login, RegisterActivity.class);
    }

    /**
     * Fills all six fields and ticks the terms box, so the form passes local validation as given.
     */
    private static void fillRegistration(RegisterActivity register, String mobile) {
        type(register, R.id.et_username, "Ravi Kumar");
        type(register, R.id.et_mobile, mobile);
        type(register, R.id.et_email, "ravi@example.com");
        type(register, R.id.et_password, "ravi1234");
        type(register, R.id.et_profession, "Engineer");
        type(register, R.id.et_education, "M.Sc.");
        ((CheckBox) register.findViewById(R.id.cb_terms)).setChecked(true);
    }
}
