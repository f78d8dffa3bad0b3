/*
 * Holds shared settings: a connection timeout, the server base, and one endpoint per API call,
 * each formed by adding an api-method value to API_URL. Because API_URL already ends with
 * "?api-method=", every endpoint string ends inside the query, and callers add parameters starting
 * with "&". It also holds preference key names and an item-count threshold.
 */
package com.training.utils;

public class Constant {
	/**
	 * Milliseconds: 15 * 1000 = 15000, which is 15 seconds.
	 */
	public static final int CONNECTION_TIMEOUT = 15 * 1000;

	public static final String SERVER = "https://fitness-api.example/";

	public static final String API_URL = "https://fitness-api.example/?api-method=";

	/**
	 * Each endpoint is API_URL plus a method name, so AUTH_URL ends in "?api-method=auth".
	 */
	public static final String AUTH_URL = API_URL + "auth";
	public static final String REGISTATION = API_URL + "registration";
	public static final String USERS = API_URL + "users";
	public static final String USERS_TOP = API_URL + "users_top";

	public static final String PROFILE = API_URL + "profile";
	/**
	 * EDIT_PROF and PROFILE_EDIT name different methods, profile_edit and edit_profile. The
	 * builders in CodeRequestManager use PROFILE_EDIT.
	 */
	public static final String EDIT_PROF = API_URL + "profile_edit";
	public static final String PROFILE_EDIT = API_URL + "edit_profile";

	public static final String GALLERY = API_URL + "gallery";
	public static final String BEFORE_AFTER = Constant.API_URL + "photo_gallery";

	public static final String COUNTRY_LIST = Constant.API_URL + "country_list";
	public static final String STATUS_LIST = Constant.API_URL + "status_list";
	public static final String SPORT_LIST = Constant.API_URL + "sport_list";
	public static final String POSTS = Constant.API_URL + "posts";
	public static final String POST_PAGE = Constant.API_URL + "post";
	public static final String COMMENTS = Constant.API_URL + "comments";
	public static final String ADD_COMMENT = Constant.API_URL + "add_comment";
	public static final String ADD_LIKE = Constant.API_URL + "addlike";
	public static final String BUY_VIP = Constant.API_URL + "buy_vip";
	public static final String SET_VIP_MSG = Constant.API_URL + "set_vip_msg";

	public static final String ADD_MORD = Constant.API_URL + "add_mord";
	public static final String VERIFY_PAYLOAD = Constant.API_URL + "verify_payload";
	public static final String ADD_CONFIRM = Constant.API_URL + "add_confirm";
	public static final String MES_HISTORY = Constant.API_URL + "msg";
	public static final String MARK_MESSAGE = Constant.API_URL + "msg_status";
	public static final String NEW_MESSAGE = Constant.API_URL + "add_msg";
	public static final String CHATS = Constant.API_URL + "chats";
	public static final String DELETE_CHAT = Constant.API_URL + "remove_chat";
	public static final String DELETE_MESSAGE = Constant.API_URL + "remove_msg";

	public static final String ADD_IMAGE = Constant.API_URL + "image_add";

	public static final String ADD_FRIEND = Constant.API_URL + "friend_add";
	public static final String DEL_FRIEND = Constant.API_URL + "friend_delete";

	public static final String DELETE_COMMENT = Constant.API_URL + "del_comment";
	public static final String SHARE_ENTRY = Constant.API_URL + "add_result";
	public static final String LOAD_NEW_MSG = Constant.API_URL + "newmsg";
	public static final String SHARED_ENTRIES = Constant.API_URL + "result";
	public static final String DELETE_RESULT = Constant.API_URL + "remove_result";
	public static final String DELETE_GALLERY = Constant.API_URL + "del_gallery";
	public static final String DELETE_BEFORE = Constant.API_URL + "del_before";

	/**
	 * Serves both before/after and gallery listings, which are told apart by the type parameter
	 * the caller adds.
	 */
	public static final String GALERY_USER = Constant.API_URL + "image_list";

	public static final String PREF_WEIGHT = "pref.weght";
	public static final String PREF_DISTANCE = "pref.distance";
	public static final String PREF_TOKEN = "pref.token";
	public static final int MIN_ITEM_COUNT = 10;
	/**
	 * Integer division: 10 / 2 = 5. It tracks MIN_ITEM_COUNT if that value changes.
	 */
	public static final int MIN_ITEM_COUNT_HALF = MIN_ITEM_COUNT / 2;

}
