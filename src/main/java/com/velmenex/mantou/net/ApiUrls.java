/*
 * Builds the full address of each server endpoint by joining one base address with a fixed path.
 * The base comes from the system property mantou.server and falls back to the built-in default
 * when that property is unset.
 */
package com.velmenex.mantou.net;

public class ApiUrls {
	
	/**
	 * This value is read once, during class initialization, and every URL below is concatenated at
	 * that same moment. The property must therefore be set before this class is first touched,
	 * because later changes to it are never seen.
	 */
	private static String BASE_URL = System.getProperty("mantou.server", "https://service.example");
	
	public static String AUTHORIZE_SESSION_URL = BASE_URL + "/authorize/session";
	
	public static String IMAGE_CATEGORIES_URL = BASE_URL + "/Autograph/getImageCategories";
	
	public static String IMAGES_URL = BASE_URL + "/Autograph/getImages";
	
	public static String SIGNATURE_URL = BASE_URL + "/Autograph/signature";
	
	public static String NEWEST_VERSION_URL = BASE_URL + "/app/getNewestVersion";
	
	public static String REGISTER_URL = BASE_URL + "/register";
			
	public static String LOGIN_URL = BASE_URL + "/login";
	
	public static String USER_INFO_URL = BASE_URL + "/account/getUserInfo";
	
	public static String ACCOUNT_SIGNATURE_LIST_URL = BASE_URL + "/account/getSignatureList";
	
	public static String LOGOUT_URL = BASE_URL + "/logout";
	
	public static String REGISTERED_URL = BASE_URL + "/register/registered";
	
	public static String SET_NICKNAME_URL = BASE_URL + "/account/setNickname";
	
	public static String SET_GENDER_URL = BASE_URL + "/account/setGender";
	
	public static String SET_BIRTHDAY_URL = BASE_URL + "/account/setBirthday";
	
	public static String AVATAR_URL = BASE_URL + "/account/avatar";
	
	public static String SIGNATURE_LIST_URL = BASE_URL + "/Autograph/signatureList";
	
	public static String UPLOAD_SIGNATURE_URL = BASE_URL + "/autograph/uploadSignature";

}
