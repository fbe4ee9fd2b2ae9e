/*
 * Gathers server endpoints and payment settings as string constants. Each API endpoint is BASE_URL
 * with an action name appended at compile time, so changing BASE_URL moves all of them together.
 * The remaining addresses are written out in full and do not follow BASE_URL.
 */
package com.alrorel.englishdeep.constants;

public interface IURLConstants {
    /**
     * The trailing slash is needed by the appended action names, and without it the last path
     * segment and the action would run together.
     */
    String BASE_URL = "https://learning.example/api/v2/users.php/";

    String LOGIN                   = BASE_URL + "login";
    String REGISTER                = BASE_URL + "user_registration";

    String FORGOT_PASSWORD         = BASE_URL + "forgot_password";
    String VERIFY_OTP              = BASE_URL + "verify_otp";
    String CHANGE_PASSWORD         = BASE_URL + "change_password";
    String GET_NOTIFICATION        = BASE_URL + "get_notification_list";
    String GET_COURSE_LIST         = BASE_URL + "get_course_list";
    String GET_LESSON_LIST         = BASE_URL + "get_lesson_list";
    String GET_AUDIO_LIST          = BASE_URL + "get_audio_list";
    String GET_FAV_AUDIO           = BASE_URL + "get_fav_audio_list";
    String UPDATE_PROFILE          = BASE_URL + "update_profile";

    String SEND_FEEDBACK         = BASE_URL + "send_feedback";



    String DOWNLOAD_BASE_URL = "http://learning.example/";
    String IMAGE_BASE_URL = "http://learning.example/admin/uploads/";
    String PRIVACY_POLICY = "http://learning.example/privacy.php";
    String TERMS_N_CONDITION = "http://learning.example/terms-conditions.php";
    String FAQ = "http://learning.example/why-eng-king.php";


    /**
     * Settings for a hosted payment flow; mBaseURL points at a sandbox host and is separate from
     * BASE_URL.
     */
    public static final String mMerchantKey = "YOUR_MERCHANT_KEY";

    public static final String mSalt = "YOUR_SALT";
    public static final String mBaseURL = "https://sandboxsecure.payu.in";
    public static final String mSuccessUrl = "http://demo.example/api/v1/demo-failure.php";
    public static final String mFailedUrl = "http://demo.example/api/v1/demo-success.php";

    String mServiceProvider = "payu_paisa";
    String GET_RSA_TOKEN = "http://learning.example/payment/GetRSA.php";
}
