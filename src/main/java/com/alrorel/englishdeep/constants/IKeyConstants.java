/*
 * Holds the string keys, fixed messages and small integer codes the app shares, so each one is
 * spelled in a single place. Every field in an interface is implicitly public, static and final,
 * so the mix of modifiers written below changes nothing. Each primitive or String field here is a
 * compile-time constant that can also serve as a switch case label.
 */
package com.alrorel.englishdeep.constants;

public interface IKeyConstants {
    String URL = "url";
    String POST_DATA = "post_data";
    /**
     * AS_SQUARE and NO_RATIO are the int flags 1 and 0, and they stay constants even without
     * final.
     */
    public static int AS_SQUARE = 1;
    public static int NO_RATIO = 0;

    String VERSION = "version";

    //userid_pk, user_verified
    String USER_ID = "userid_pk";
    String USER_STATUS = "user_verified";

    public static String BID_AVAILABLE = "bid_available";
    public static String CONTEST_AVAILABLE = "contest_available";

    public static String CITY = "city";
    public static String ERROR_TERMS_N_CONDITION = "Error : Please Agree Terms and Condition";
    public static String ERROR_EMPTY_FIELD = "Error : Field cannot be empty";


    String SUCCESS = "success";
    String FAILED = "failed";

    String AGE_GROUP = "age_group";
    String OTP = "otp";
    /**
     * ACTIVE and INACTIVE are the strings "1" and "0", not ints, so compare them with equals
     * against string data.
     */
    String ACTIVE = "1";
    String INACTIVE = "0";

    String EMPTY = "";
    String ERROR_SOMETHING_WENT_WRONG = "Something Went Wrong";
    public static String ERROR_MSG = "Error : Something Went Wrong";
    public static String ERROR_NO_DATA = "Error : No Data Found";
    public static String ERROR_NETWORK = "Error : Please Check Network Connection";
    public static String ERROR_PASSWORD_NOT_MATCHED = "Password Not Matched";


    String ACTIVITY_NAME = "ACTIVITY_NAME";
    public static final String UNAUTHORISE = "unauthorise";
    public static final String PROCCESSING = "Processing";

    String NA = "NA";

    String TITLE = "title";
    String DATA = "data";
    String MESSAGE = "message";
    String STATUS = "status";
    String BID_PHOTO = "bid_photo";

    String EMAIL = "email";
    String MOBILE = "mobile";
    String DEVICE_ID = "device_id";
    String DEVICE_TOKEN = "device_token";
    String NEW_PASSWORD = "new_password";
    String OLD_PASSWORD = "old_password";


    String CREATE_AT = "create_at";
    String END_ON = "end_on";
    String CONTEST_ID = "contest_id";
    String AMOUNT = "amount";


    String QUESTION = "question";
    String ANSWER = "answer";
    String ANSWER_A = "option_a";
    String ANSWER_B = "option_b";
    String ANSWER_C = "option_c";
    String ANSWER_D = "option_d";
    String BID_ID = "bid_id";
    String CATEGORY_ID = "category_id";
    String DESCRIPTION = "description";
    String PASSWORD = "password";
    String PHOTO = "photo";
    String USERNAME = "username";
    String REFFER_CODE = "reffer_code";
    String REFFER_BY = "reffer_by";
    String CONTACT = "contact";
    String EDUCATION = "education";
    String GENDER = "gender";
    /**
     * These four values are upper case, unlike most keys here, and string key lookups are
     * case-sensitive, so use the exact spelling.
     */
    String HIN_ADD = "HIN_ADD";
    String HIN_NAME = "HIN_NAME";
    String EN_ADD = "EN_ADD";
    String EN_NAME = "EN_NAME";
    String PROFESSION = "profession";
    String WEBSITE = "website";


    String SEARCH_TEXT = "search_text";


    //ID
    String COURSEID_PK = "courseid_pk";
    String LESSON_PK = "lessonid_pk";
    String COURSEID_FK = "courseid_fk";
    String LESSON_FK = "lessonid_fk";

    String IS_LESSON_LIST = "is_lesson_list";
    /**
     * Unlike IS_LESSON_LIST, this value is upper case, so the two keys differ in case as well as
     * in name.
     */
    String IS_FAV_LIST = "IS_FAV_LIST";

    String AUDIO_FILE = "audio_file";
    String AUDIOID_PK = "audioid_pk";
    String AUDIOID_FK = "audioid_fk";


    /**
     * List type codes run from 0 to 3 and are distinct, so one int can select exactly one list
     * kind.
     */
    int COURSELIST = 0;
    int AUDIOLIST = 1;
    int NOTIFICATIONLIST = 2;
    int LESSONLIST = 3;

    public static String PDF_FILE = "pdf_file";

    /**
     * RENEW and REGISTER are boxed Integer, so unlike the int codes they are not compile-time
     * constants and cannot be switch case labels.
     */
    Integer RENEW = 1;
    Integer REGISTER = 0;

}
