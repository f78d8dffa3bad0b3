/*
 * Builds the request URLs for the server API as plain strings. Each static method starts from an
 * endpoint in Constant, which already ends inside a query after the api-method value, and appends
 * more "&name=value" pairs. Most methods end with the language read from the TempData singleton at
 * call time. Free text goes through Uri.encode, while tokens, ids, numbers and flags are appended
 * as they are. codePostEditProfile instead returns a BasicHttpParams holding similar fields, and
 * codeAddPhoto returns only a parameter string with no endpoint in front.
 */
package com.training.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.training.helper.LoggerHelper;
import com.training.tracker.data.Entry;
import com.training.tracker.data.Message;

import java.util.List;

import org.apache.http.params.BasicHttpParams;

/**
 * Has only static builders and keeps no state apart from the log tag.
 */
public class CodeRequestManager {
	private static final String LOG = "CodeRequestManager";

	/**
	 * Login and password are percent-encoded so characters such as & or = inside them cannot split
	 * the query, while reg_id is appended raw; the result is AUTH_URL followed by log, pwd, reg_id
	 * and lang.
	 */
	public static String codeAuth(String login, String pwd, String reg_id) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.AUTH_URL);
		sb.append("&log=");
		sb.append(Uri.encode(login));
		sb.append("&pwd=");
		sb.append(Uri.encode(pwd));
		sb.append("&reg_id=");
		sb.append(reg_id);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		// the password is masked in the log output
		LoggerHelper.d(LOG, "URL: " + sb.toString().replace("&pwd=" + Uri.encode(pwd), "&pwd=***"));
		return sb.toString();
	}

	/**
	 * sex and date are appended unencoded, while the other text fields are encoded.
	 */
	public static String codeRegistation(String pwd, String email, String name, String sex, String date) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.REGISTATION);
		sb.append("&pwd=");
		sb.append(Uri.encode(pwd));
		sb.append("&email=");
		sb.append(Uri.encode(email));
		sb.append("&name=");
		sb.append(Uri.encode(name));
		sb.append("&sex=");
		sb.append(sex);
		sb.append("&date=");
		sb.append(date);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		// Uri.encode already turns spaces into %20, so this pass only affects spaces left in the
		// raw sex and date values, for example a date of "1 May" becoming "1%20May".
		return sb.toString().replaceAll(" ", "%20");
	}

	/**
	 * Each Boolean filter has three states: null leaves the parameter out, while TRUE or FALSE is
	 * appended as "true" or "false". filter is added only when it is non-null, but filtr_keyword
	 * is always added, so the query "a b" gives "&filtr_keyword=a%20b".
	 */
	public static String codeUsers(String token, int page, String filter, String query, Boolean all, Boolean near,
			Boolean following, Boolean male, Boolean female) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.USERS);
		sb.append("&token=");
		sb.append(token);
		sb.append("&page=");
		sb.append(page);
		if (filter != null) {
			sb.append("&filter=");
			sb.append(filter);
		}
		sb.append("&filtr_keyword=");
		sb.append(Uri.encode(query));
		if (all != null) {
			sb.append("&filtr_all=");
			sb.append(all);
		}
		if (female != null) {
			sb.append("&filtr_female=");
			sb.append(female);
		}
		if (male != null) {
			sb.append("&filtr_male=");
			sb.append(male);
		}
		if (near != null) {
			sb.append("&filtr_near=");
			sb.append(near);
		}
		if (following != null) {
			sb.append("&filtr_following=");
			sb.append(following);
		}
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		return sb.toString();
	}

	public static String codeUsersTop(String token) {
		return Constant.USERS_TOP + "&token=" + token + "&lang=" + TempData.getInstance().getLanguage();
	}

	/**
	 * -1 is the value codeProfile checks to leave user_id out of the URL.
	 */
	public static String codeMyProfile(String token) {
		return codeProfile(token, -1);
	}

	public static String codeProfile(String token, int uId) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.PROFILE);
		sb.append("&token=");
		sb.append(token);
		// если не отправить - запрос на свой профиль
		if (uId != -1) {
			sb.append("&user_id=");
			sb.append(uId);
		}
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());

		System.out.println(sb.toString());

		return sb.toString();
	}

	/**
	 * Uses the same three-state filters as codeUsers, but with filtr_my in place of filtr_near and
	 * no filter parameter, against the photo_gallery endpoint.
	 */
	public static String codeBefore(String token, int p, String query, Boolean all, Boolean my, Boolean following,
			Boolean male, Boolean female) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.BEFORE_AFTER);
		sb.append("&token=");
		sb.append(token);
		sb.append("&page=");
		sb.append(p);
		sb.append("&filtr_keyword=");
		sb.append(Uri.encode(query));
		if (all != null) {
			sb.append("&filtr_all=");
			sb.append(all);
		}
		if (female != null) {
			sb.append("&filtr_female=");
			sb.append(female);
		}
		if (male != null) {
			sb.append("&filtr_male=");
			sb.append(male);
		}
		if (my != null) {
			sb.append("&filtr_my=");
			sb.append(my);
		}
		if (following != null) {
			sb.append("&filtr_following=");
			sb.append(following);
		}
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());

		return sb.toString();
	}

	/**
	 * The country, status and sport lists send no token, only the language.
	 */
	public static String codeCountryList() {
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.COUNTRY_LIST);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		return sb.toString();
	}

	public static String codeStatusList() {
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.STATUS_LIST);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());

		return sb.toString();
	}

	public static String codeSportList() {
		StringBuffer sb = new StringBuffer();

		sb.append(Constant.SPORT_LIST);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());

		return sb.toString();
	}

	/**
	 * Here rubric ids of -1 mean no filter and are left out, and the keyword is sent only when it
	 * is non-empty, unlike codeUsers. For example, rubricId 3, subRubricId -1 and query "" give
	 * POSTS + "&filtr_rubric_id=3&token=…&page=…&lang=…", with the filters placed before the
	 * token.
	 */
	public static String codePosts(String token, int p, long rubricId, long subRubricId, String searchQuery) {

		StringBuilder sb = new StringBuilder();
		sb.append(Constant.POSTS);

		if (rubricId != -1) {
			sb.append("&filtr_rubric_id=");
			sb.append(rubricId);
		}

		if (subRubricId != -1) {
			sb.append("&filtr_sub_rubric_id=");
			sb.append(subRubricId);
		}
		if (searchQuery != null && !searchQuery.isEmpty()) {
			sb.append("&filtr_keyword=");
			sb.append(Uri.encode(searchQuery));
		}

		sb.append("&token=");
		sb.append(token);
		sb.append("&page=");
		sb.append(p);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());

		return sb.toString();
	}

	public static String codePostDetail(String token, int id) {
		return Constant.POST_PAGE + "&token=" + token + "&id=" + id + "&lang=" + TempData.getInstance().getLanguage();
	}

	public static String codeLoadCommentsList(String token, int id, int p) {
		return Constant.COMMENTS + "&token=" + token + "&id=" + id + "&page=" + p + "&lang="
				+ TempData.getInstance().getLanguage();
	}

	/**
	 * The comment text is percent-encoded, so line breaks and & in it survive as part of the
	 * content value.
	 */
	public static String codeAddNewComment(String token, int id, String content) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.ADD_COMMENT);
		sb.append("&token=");
		sb.append(token);
		sb.append("&id=");
		sb.append(id);
		sb.append("&content=");
		sb.append(Uri.encode(content));
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		return sb.toString();
	}

	/**
	 * like is sent as the integer it is given, with no check on its range.
	 */
	public static String codeLike(String token, int id, int like) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.ADD_LIKE);
		sb.append("&token=");
		sb.append(token);
		sb.append("&id=");
		sb.append(id);
		sb.append("&like=");
		sb.append(like);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		System.out.println(sb.toString());
		return sb.toString();
	}

	/**
	 * payMethod is appended without encoding.
	 */
	public static String buyVip(String token, String payMethod) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.BUY_VIP);
		sb.append("&token=");
		sb.append(token);
		sb.append("&pay_method=");
		sb.append(payMethod);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		System.out.println(sb.toString());
		return sb.toString();
	}

	/**
	 * Only comment is encoded; type is appended as given.
	 */
	public static String addMord(String token, String comment, String type) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.ADD_MORD);
		sb.append("&token=");
		sb.append(token);
		sb.append("&comment=");
		sb.append(Uri.encode(comment));
		sb.append("&type=");
		sb.append(type);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		System.out.println(sb.toString());
		return sb.toString();
	}

	/**
	 * Besides returning the URL, it writes it to the Android log under the VERIFY_PAYLOAD tag and
	 * to standard output.
	 */
	public static String verifyPayload(String token, String signature, String json) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.VERIFY_PAYLOAD);
		sb.append("&token=");
		sb.append(token);
		sb.append("&signature=");
		sb.append(signature);
		sb.append("&json=");
		sb.append(json);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		Log.i("VERIFY_PAYLOAD", sb.toString());
		System.out.println(sb.toString());
		return sb.toString();
	}

	/**
	 * No lang parameter is added here, unlike most builders in this class.
	 */
	public static String setVipMsg(String token, int vip) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.SET_VIP_MSG);
		sb.append("&token=");
		sb.append(token);
		sb.append("&vip=");
		sb.append(vip);

		System.out.println(sb.toString());
		return sb.toString();
	}

	/**
	 * Has the same shape as codeLike, with id and like, but targets the add_confirm endpoint.
	 */
	public static String codeConfirm(String token, int id, int like) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.ADD_CONFIRM);
		sb.append("&token=");
		sb.append(token);
		sb.append("&id=");
		sb.append(id);
		sb.append("&like=");
		sb.append(like);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());

		System.out.println(sb.toString());
		return sb.toString();
	}

	public static String codeGallery(String token, int p) {
		return Constant.GALLERY + "&token=" + token + "&page=" + p + "&lang=" + TempData.getInstance().getLanguage();
	}

	/**
	 * Shares the msg endpoint with codeMessageHistory but sends last_msg instead of page.
	 */
	public static String codeMessageHistoryNew(String token, int id, int last) {
		return Constant.MES_HISTORY + "&token=" + token + "&user_id=" + id + "&last_msg=" + last + "&lang=" + TempData.getInstance().getLanguage();
	}
	
	public static String codeMessageHistory(String token, int id, int p) {
		return Constant.MES_HISTORY + "&token=" + token + "&user_id=" + id + "&page=" + p + "&lang=" + TempData.getInstance().getLanguage();
	}
	

	/**
	 * TextUtils.join calls toString on each element and puts commas between them, so {4, 7, 9}
	 * becomes "&ids=4,7,9" and an empty array gives "&ids=".
	 */
	public static String codeMessageStatus(String token, Object[] ids) {
		return Constant.MARK_MESSAGE + "&token=" + token + "&ids=" + TextUtils.join(",", ids) + "&lang="
				+ TempData.getInstance().getLanguage();
	}

	/**
	 * STICKER maps to "sticker" and MESSAGE to "text". Any other type leaves messageType null,
	 * which StringBuilder appends as the text "null".
	 */
	public static String codeWriteNewMessage(String token, int id, String data, Message.Type type) {
		String messageType = null;
		switch (type) {
		case STICKER:
			messageType = "sticker";
			break;
		case MESSAGE:
			messageType = "text";
			break;
		default:
			break;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(Constant.NEW_MESSAGE);
		sb.append("&token=");
		sb.append(token);
		sb.append("&user_id=");
		sb.append(id);
		// The same encoded data is sent twice, under both msg and msg_data.
		sb.append("&msg=");
		sb.append(Uri.encode(data));
		sb.append("&msg_data=");
		sb.append(Uri.encode(data));
		sb.append("&msg_type=");
		sb.append(messageType);
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		return sb.toString();
	}

	public static String codeChats(String token) {
		return Constant.CHATS + "&token=" + token + "&lang=" + TempData.getInstance().getLanguage();
	}

	/**
	 * Every field is percent-encoded here, and sex is sent under the key gender.
	 */
	public static String codeEditProfile(String token, String name, String about, String date, String sex,
			String country, String city, String status, String sport) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.PROFILE_EDIT);
		sb.append("&token=");
		sb.append(token);
		sb.append("&name=");
		sb.append(Uri.encode(name));
		sb.append("&about=");
		sb.append(Uri.encode(about));
		sb.append("&date=");
		sb.append(Uri.encode(date));
		sb.append("&gender=");
		sb.append(Uri.encode(sex));
		sb.append("&country=");
		sb.append(Uri.encode(country));
		sb.append("&city=");
		sb.append(Uri.encode(city));
		sb.append("&status=");
		sb.append(Uri.encode(status));
		sb.append("&sport=");
		sb.append(Uri.encode(sport));
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		return sb.toString();

	}

	/**
	 * Token, language and user id are read from TempData rather than passed in, and the string
	 * starts with "&token=", so the caller must supply the endpoint. Each image adds its own
	 * "&content=" pair: two images give "&content=a&content=b", and an empty list adds none.
	 */
	public static String codeAddPhoto(String title, String type, List<String> images) {
		StringBuilder sb = new StringBuilder();
		sb.append("&token=");
		sb.append(TempData.getInstance().getToken());

		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());

		sb.append("&id=");
		// getMyProfile() has to return a profile here, because calling getId on null throws a
		// NullPointerException.
		sb.append(TempData.getInstance().getMyProfile().getId());

		sb.append("&title=");
		sb.append(Uri.encode(title));

		sb.append("&type=");
		sb.append(type);

		for (String image : images) {
			sb.append("&content=").append(Uri.encode(image));
		}

		return sb.toString();
	}

	/**
	 * Holds the profile fields as named parameters instead of a URL. The values are stored
	 * unencoded, api-method holds the full PROFILE_EDIT URL string, and sex keeps the key sex
	 * rather than gender.
	 */
	public static BasicHttpParams codePostEditProfile(String token, String name, String about, String date, String sex,
			String country, String city, String status, String sport, String avatar) {
		// BasicHttpParams stores each value under its name, so setting the same name again would
		// overwrite the earlier value.
		BasicHttpParams param = new BasicHttpParams();

		param.setParameter("api-method", Constant.PROFILE_EDIT);
		param.setParameter("token", token);
		param.setParameter("name", name);
		param.setParameter("about", about);
		param.setParameter("date", date);
		param.setParameter("sex", sex);
		param.setParameter("country", country);
		param.setParameter("city", city);
		param.setParameter("status", status);
		param.setParameter("sport", sport);
		param.setParameter("avatar", avatar);
		param.setParameter("lang", TempData.getInstance().getLanguage());
		System.out.println(param.toString());
		return param;
	}

	public static String codeAddFriend(String token, int id) {
		return Constant.ADD_FRIEND + "&token=" + token + "&user_id=" + id + "&lang="
				+ TempData.getInstance().getLanguage();
	}

	public static String codeDeleteFriend(String token, int id) {
		return Constant.DEL_FRIEND + "&token=" + token + "&user_id=" + id + "&lang="
				+ TempData.getInstance().getLanguage();
	}

	public static String codeDeleteComment(String token, int id) {
		return Constant.DELETE_COMMENT + "&token=" + token + "&id=" + id + "&lang="
				+ TempData.getInstance().getLanguage();
	}

	/**
	 * location, comment and the entry's repeated value are read with length(), so they must be
	 * non-null; unlike time, they are not checked for null.
	 */
	public static String codeShareEntry(String token, String name, String comment, String location, Entry e) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.SHARE_ENTRY);
		sb.append("&token=");
		sb.append(token);
		sb.append("&name=");
		sb.append(Uri.encode(name));
		if (location.length() != 0) {
			sb.append("&location=");
			sb.append(Uri.encode(location));
		}
		if (comment.length() != 0) {
			sb.append("&comment=");
			sb.append(Uri.encode(comment));
		}
		// A weight of 0 is left out, but the weight unit below is always sent.
		if (e.getValue() != 0) {
			sb.append("&result_weight=");
			sb.append(e.getValue());
		}
		sb.append("&result_weight_unit=");
		// Unit code 0 means kg, and any other value means pound.
		sb.append(e.getEdIzmWeight() == 0 ? "kg" : "pound");
		// Repetitions are skipped when they are empty or "0". For example, "12" adds
		// "&result_quantity=12".
		if (e.getRepeated().length() != 0 && !e.getRepeated().equals("0")) {
			sb.append("&result_quantity=");
			sb.append(e.getRepeated());
		}

		// Time is skipped when it is null, empty, or exactly "00:00:00".
		if (e.getTime() != null && e.getTime().length() != 0 && !e.getTime().equals("00:00:00")) {
			sb.append("&result_time=");
			sb.append(e.getTime());
		}

		if (e.getDistance() != 0) {
			sb.append("&result_distance=");
			sb.append(e.getDistance());
		}
		// As with weight, the distance unit is sent even when the distance is left out; code 0
		// means km, and any other value means miles.
		sb.append("&result_distance_unit=");
		sb.append(e.getEdIzmDistence() == 0 ? "km" : "miles");
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		return sb.toString();
	}

	public static String loadNewMsg(String token) {
		return Constant.LOAD_NEW_MSG + "&token=" + token + "&lang=" + TempData.getInstance().getLanguage();
	}

	/**
	 * Has the same filter set as codeBefore, but for the result endpoint.
	 */
	public static String codeResults(String token, int page, String query, Boolean all, Boolean my, Boolean following,
			Boolean male, Boolean female) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.SHARED_ENTRIES);
		sb.append("&token=");
		sb.append(token);
		sb.append("&page=");
		sb.append(page);
		sb.append("&filtr_keyword=");
		sb.append(Uri.encode(query));
		if (all != null) {
			sb.append("&filtr_all=");
			sb.append(all);
		}
		if (female != null) {
			sb.append("&filtr_female=");
			sb.append(female);
		}
		if (male != null) {
			sb.append("&filtr_male=");
			sb.append(male);
		}
		if (my != null) {
			sb.append("&filtr_my=");
			sb.append(my);
		}
		if (following != null) {
			sb.append("&filtr_following=");
			sb.append(following);
		}
		sb.append("&lang=");
		sb.append(TempData.getInstance().getLanguage());
		return sb.toString();
	}

	public static String codeDeleteResult(String token, int id) {

		return Constant.DELETE_RESULT + "&token=" + token + "&id=" + id + "&lang=" + TempData.getInstance().getLanguage();
	}

	/**
	 * This and codeDeleteBefore send no lang parameter.
	 */
	public static String codeDeleteGallery(String token, int id) {
		return Constant.DELETE_GALLERY + "&token=" + token + "&id=" + id;
	}

	public static String codeDeleteBefore(String token, int id) {
		return Constant.DELETE_BEFORE + "&token=" + token + "&id=" + id;
	}

	public static String codeDeleteChat(String token, int id) {
		return Constant.DELETE_CHAT + "&token=" + token + "&chat_id=" + id + "&lang=" + TempData.getInstance().getLanguage();
	}

	/**
	 * codeBeforeUser and codeUserGallery share the image_list endpoint and differ only in type:
	 * "before_after_galery" or "gallery".
	 */
	public static String codeBeforeUser(String token, int userId, int currentPage) {
		return Constant.GALERY_USER + "&token=" + token + "&id=" + userId + "&page=" + currentPage
				+ "&type=before_after_galery&lang=" + TempData.getInstance().getLanguage();
	}

	/**
	 * Uses the same photo_gallery endpoint as codeBefore, but asks for one item by id instead of a
	 * filtered page.
	 */
	public static String codeUserBeforeDetail(String token, int postId) {
		return Constant.BEFORE_AFTER + "&token=" + token + "&id=" + postId + "&lang="
				+ TempData.getInstance().getLanguage();
	}

	public static String codeUserGallery(String token, int userId, int currentPage) {
		return Constant.GALERY_USER + "&token=" + token + "&id=" + userId + "&page=" + currentPage
				+ "&type=gallery&lang=" + TempData.getInstance().getLanguage();
	}

	/**
	 * Asks the gallery endpoint for one item by id instead of by page.
	 */
	public static String codeUserGalleryById(String token, int postId) {
		return Constant.GALLERY + "&token=" + token + "&id=" + postId + "&lang=" + TempData.getInstance().getLanguage();
	}

}
