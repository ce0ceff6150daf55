/*
 * Turns a shop-settings response into a MileageResult for a JsonResultCallback and a normalized
 * JSON tree. parseShopSettings takes the current body, or the alternate one when the current is
 * empty, reads the "data" object from each, and then calls the section parsers in sequence, each
 * wrapped so an exception loses only that section. Each section parser reads from the current
 * data, or from the alternate data when its flag says so, copies checked values into the result,
 * and writes the section back into the current data. On a JSONException a parser retries once
 * against the alternate data; otherwise it writes defaults into both the result and the tree. The
 * finished tree goes to callback.onSuccess, and a body that cannot be parsed goes to
 * onRequestFailed, which either reruns on the alternate body or reports an error.
 */
package app.net.response;

import android.util.Log;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.multishop.model.ShopInfo;
import com.garnotra.ec.utils.AppUtils;

import app.R;
import app.api.ApiClient;
import app.menu.BottomMenuItem;
import app.api.ServerApi.JsonResultCallback;
import app.api.model.ShopSettingsModel.MileageResult;
import app.popup.PopupInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSettingsParser extends ResponseHandler {

	private static final String LOG_TAG = "";

	/**
	 * Reads the app_config section. Like every section parser taking a bUseAlternate flag, it
	 * returns false only when it handed off to the alternate retry and true otherwise; the retry's
	 * own return value is dropped, and parseShopSettings ignores the result anyway.
	 */
	private boolean parseDisplayShopMenu(JSONObject json,
			JSONObject alternate_json, MileageResult result,
			boolean bUseAlternate) {

		JSONObject json_display_shop_menu = null;
		try {
			if (!bUseAlternate) {
				json_display_shop_menu = json.getJSONObject("app_config");
			} else {
				json_display_shop_menu = alternate_json.getJSONObject("app_config");
			}

			String display_shop_menu = json_display_shop_menu
					.getString("display_shop_move_menu");

			// An empty value is turned into a JSONException, so a blank field and a missing key
			// both take the same retry-or-default path.
			if (AppUtils.getInstance().isEmpty(display_shop_menu))
				throw new JSONException("Json Exception");
			// Display Menu or not
			if (display_shop_menu.equalsIgnoreCase("true")) {
				display_shop_menu = "";
			} else {
				display_shop_menu = "";
			}
			// Values stored in the result here stay there even if a later step of the same section
			// fails.
			result.put("display_shop_move_menu", display_shop_menu);

		} catch (JSONException e) {
			// json_display_shop_menu is still null when app_config itself was missing, so
			// String.valueOf logs the word null instead of throwing.
			AppUtils.getInstance().printLog(String.valueOf(json_display_shop_menu));

			// The retry runs only from the first pass and only when alternate data was parsed; the
			// nested call has bUseAlternate true, so recursion never goes deeper than one level.
			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseDisplayShopMenu(json, alternate_json, result, true);
				return false;
			} else {
				// No usable data: fall back to defaults
				result.put("display_shop_move_menu", "");

				try {
					json_display_shop_menu = new JSONObject();
					json_display_shop_menu.put("display_shop_move_menu",
							"");
					// Rebuilding the section in the current tree means the JSON passed to the
					// callback always contains app_config, even when both sources lacked it.
					json.put("app_config", json_display_shop_menu);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * Reads service_status, current_version and update_type from the app section; all three must
	 * be non-empty or the section falls back.
	 */
	private boolean parseAppInfo(JSONObject json, JSONObject alternate_json,
			MileageResult result, boolean bUseAlternate) {

		String update_type = "";
		try {
			// The alternate source is read, and the result is written into json either way.
			JSONObject json_app_info = (bUseAlternate ? alternate_json : json).getJSONObject("app");

			String service_status = json_app_info.getString("service_status");
			String current_version = json_app_info.getString("current_version");
			if (!json_app_info.getString("update_type").equalsIgnoreCase("")) {
				update_type = "";
			}

			// The check throws a plain Exception rather than a JSONException, which is why this
			// method's catch is broader than in the other section parsers.
			if (AppUtils.getInstance().isEmpty(service_status)
					|| AppUtils.getInstance().isEmpty(current_version)
					|| AppUtils.getInstance().isEmpty(update_type))
				throw new Exception("Json Exception");

			result.put("service_status", service_status);
			result.put("current_version", current_version);
			result.put("update_type", update_type);

			json.put("app", json_app_info);

		} catch (Exception e) {
			// Logs the whole current data object, not just the app section.
			AppUtils.getInstance().printLog(json.toString());

			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseAppInfo(json, alternate_json, result, true);
				return false;
			} else {
				// No usable data: fall back to defaults
				String current_version = session.getAppVersion();
				if (current_version == null)
					current_version = "";
				result.put("service_status", "4");
				result.put("current_version", current_version);
				result.put("update_type", "");

				// The same default values go into the result and into the rebuilt app object, so
				// the two stay consistent.
				try {
					JSONObject json_app_info = new JSONObject();
					json_app_info.put("service_status", "4");
					json_app_info.put("current_version", current_version);
					json_app_info.put("update_type", "");

					json.put("app", json_app_info);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}
		return true;
	}

	/**
	 * Reads installation and accepting_push from provide_benefit. There is no emptiness check, so
	 * only a missing section or missing key triggers the retry or the defaults.
	 */
	private boolean parseProvideBenefit(JSONObject json,
			JSONObject alternate_json, MileageResult result,
			boolean bUseAlternate) {

		JSONObject json_provide_benefit = null;
		try {
			if (!bUseAlternate) {
				json_provide_benefit = json.getJSONObject("provide_benefit");
			} else {
				json_provide_benefit = alternate_json.getJSONObject("provide_benefit");
			}

			String installation = json_provide_benefit
					.getString("installation");
			String accepting_push = json_provide_benefit
					.getString("accepting_push");

			if (installation.equalsIgnoreCase("true")) {
				installation = "";
			} else {
				installation = "";
			}
			result.put("installation", installation);

			if (accepting_push.equalsIgnoreCase("true")) {
				accepting_push = "";
			} else {
				accepting_push = "";
			}
			result.put("accepting_push", accepting_push);

			// Writing the section back copies it from the alternate data when bUseAlternate is
			// set.
			json.put("provide_benefit", json_provide_benefit);


		} catch (JSONException e) {
			AppUtils.getInstance().printLog(String.valueOf(json_provide_benefit));

			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseProvideBenefit(json, alternate_json, result, true);
				return false;
			} else {
				// No usable data: fall back to defaults
				result.put("installation", "");
				result.put("accepting_push", "");

				try {
					json_provide_benefit = new JSONObject();
					json_provide_benefit.put("installation",
							"");
					json_provide_benefit.put("accepting_push",
							"");
					json.put("provide_benefit", json_provide_benefit);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}

		return true;
	}

	/**
	 * Requires a non-empty mall_name; on failure, after any retry, the name held by the session is
	 * used instead.
	 */
	private boolean parseMall(JSONObject json, JSONObject alternate_json,
			MileageResult result, boolean bUseAlternate) {

		JSONObject json_mall = null;
		try {
			if (!bUseAlternate) {
				json_mall = json.getJSONObject("mall");
			} else {
				json_mall = alternate_json.getJSONObject("mall");
			}

			String mall_name = json_mall.getString("mall_name");

			if (AppUtils.getInstance().isEmpty(mall_name))
				throw new JSONException("Json Exception");

			result.put("mall_name", mall_name);

			json.put("mall", json_mall);

		} catch (JSONException e) {
			AppUtils.getInstance().printLog(String.valueOf(json_mall));

			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseMall(json, alternate_json, result, true);
				return false;
			} else {
				// No usable data: fall back to the stored mall name
				String mall_name;
				// A NullPointerException from the session lookup is caught, so a missing session
				// still yields an empty mall name instead of an exception escaping to
				// parseShopSettings.
				try {
					mall_name = session.getShopName();
				} catch (NullPointerException e2) {
					e2.printStackTrace();
					mall_name = "";
				}
				result.put("mall_name", mall_name);

				try {
					json_mall = new JSONObject();
					json_mall.put("mall_name", mall_name);
					json.put("mall", json_mall);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}
		return true;
	}

	/**
	 * Builds the shop list from the multi_shop array. One invalid item abandons the whole array,
	 * and any failure ends with a single default shop in the list.
	 */
	private boolean parseMultiShop(JSONObject json,
			JSONObject alternate_json, MileageResult result,
			boolean bUseAlternate) {

		JSONArray json_multi_shop = null;
		try {
			if (!bUseAlternate) {
				json_multi_shop = json.getJSONArray("multi_shop");
			} else {
				json_multi_shop = alternate_json.getJSONArray("multi_shop");
			}

			ArrayList<ShopInfo> shop_list = new ArrayList<ShopInfo>();
			// An empty array does not give an empty list; it produces exactly one shop from
			// createDefaultShop.
			if (json_multi_shop != null && json_multi_shop.length() > 0) {
				// The stored per-shop redirect map is fetched once per parse and consulted only
				// for items that lack a usable use_redirect_https value.
				Map<String, Boolean> map_use_redirect_https = session.getMultishopInfo();
				for (int i = 0; i < json_multi_shop.length(); i++) {
					JSONObject json_multi_shop_item = json_multi_shop
							.getJSONObject(i);

					ShopInfo shop_info = new ShopInfo();

					String shop_no = json_multi_shop_item.getString("shop_no");
					boolean is_default = json_multi_shop_item
							.getBoolean("default");
					String shop_name = json_multi_shop_item
							.getString("shop_name");
					String language_code = json_multi_shop_item
							.getString("language_code");
					String language_name = json_multi_shop_item
							.getString("language_name");
					String currency_code = json_multi_shop_item
							.getString("currency_code");
					String flag_code = json_multi_shop_item
							.getString("flag_code");
					String base_domain = json_multi_shop_item
							.getString("base_domain");
					String primary_domain = json_multi_shop_item
							.getString("primary_domain");
					String timezone_name = json_multi_shop_item
							.getString("timezone_name");

					// A missing or non-boolean use_redirect_https falls back to the stored value
					// for this shop_no, then to false, without failing the item.
					boolean isUseRedirectHttps = false;
					try{
						isUseRedirectHttps = json_multi_shop_item.getBoolean("use_redirect_https");
					} catch (Exception e) {
						// Fall back to the stored per-shop setting
						if (map_use_redirect_https.containsKey(shop_no)) {
							isUseRedirectHttps = map_use_redirect_https.get(shop_no);
						} else {
							isUseRedirectHttps = false;
						}
					}

					// Throwing here leaves the loop, so one item with any empty required field
					// sends the entire multi_shop section to the alternate source or to the
					// default shop.
					if (AppUtils.getInstance().isEmpty(shop_no)
							|| AppUtils.getInstance().isEmpty(shop_name)
							|| AppUtils.getInstance().isEmpty(language_code)
							|| AppUtils.getInstance().isEmpty(language_name)
							|| AppUtils.getInstance().isEmpty(currency_code)
							|| AppUtils.getInstance().isEmpty(flag_code)
							|| AppUtils.getInstance().isEmpty(base_domain)
							|| AppUtils.getInstance().isEmpty(primary_domain)
							|| AppUtils.getInstance().isEmpty(timezone_name))
						throw new JSONException("Json Exception");

					shop_info.setShopNo(shop_no);
					shop_info.setDefault(is_default);
					shop_info.setShopName(shop_name);
					// Only the part before the first underscore is kept: "en_US" becomes "en", and
					// a code without an underscore is kept whole.
					language_code = language_code.split("_")[0];
					shop_info.setLanguageCode(language_code);
					shop_info.setLanguageName(language_name);
					shop_info.setCurrencyCode(currency_code);
					// Only the part after the last underscore is kept: "flag_KR" becomes "KR";
					// with no underscore lastIndexOf gives -1, so substring(0) keeps the whole
					// code.
					String upperCaseCode = flag_code.substring(flag_code.lastIndexOf("_") + 1);
					shop_info.setFlagCode(upperCaseCode);
					shop_info.setBaseDomain(base_domain);
					shop_info.setPrimaryDomain(primary_domain);
					shop_info.setTimezoneName(timezone_name);

					shop_info.setUseRedirectHttps(isUseRedirectHttps);

					shop_list.add(shop_info);
				}
			} else {
				ShopInfo shop_info = createDefaultShop();
				shop_list.add(shop_info);
			}

			result.setShopList(shop_list);

			// The array written back is whichever one was read, including one taken from the
			// alternate data.
			json.put("multi_shop", json_multi_shop);

		} catch (JSONException e) {
			AppUtils.getInstance().printLog(String.valueOf(json_multi_shop));

			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseMultiShop(json, alternate_json, result,
						true);
				return false;
			} else {
				// No usable data: fall back to the default shop
				ArrayList<ShopInfo> shop_list = new ArrayList<ShopInfo>();
				ShopInfo shop_info = createDefaultShop();

				shop_list.add(shop_info);

				result.setShopList(shop_list);

				json_multi_shop = new JSONArray();
				try {
					// After the fallback the current tree holds an empty string under multi_shop
					// rather than an array.
					json.put("multi_shop", "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}

		return true;
	}

	/**
	 * Works at two levels: a missing benefit object triggers the retry or the defaults, but a
	 * missing mileage array is only logged, and the benefit object is still written back with the
	 * result's mileage left unset.
	 */
	private boolean parseBenefit(JSONObject json, JSONObject alternate_json,
			MileageResult result, boolean bUseAlternate) {

		JSONObject json_benefit = null;
		try{
			if (!bUseAlternate) {
				json_benefit = json.getJSONObject("benefit");
			} else {
				json_benefit = alternate_json.getJSONObject("benefit");
			}

			try {
				JSONArray json_mileage = json_benefit.getJSONArray("mileage");

				Set<String> set_mileage_provide = new HashSet<String>();
				if (json_mileage.length() > 0) {
					// Entries go into a set, so duplicates collapse: ["a", "a", "b"] yields {a,
					// b}. An entry that getString rejects is skipped on its own without affecting
					// the others.
					for (int mcount = 0; mcount < json_mileage.length(); mcount++) {
						try {
							String str_mileage_provide = json_mileage
									.getString(mcount);
							set_mileage_provide.add(str_mileage_provide);

						} catch (JSONException e) {
						}
					}
				}
				result.setBenefitMileage(set_mileage_provide);

			} catch (JSONException e) {
				Log.d(LOG_TAG, e.getMessage());
			}

			json.put("benefit", json_benefit);

		} catch (JSONException e) {

			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseBenefit(json, alternate_json, result, true);
				return false;
			} else {
				// No usable data: fall back to defaults
				result.setBenefitMileage(new HashSet<String>());
				try {
					json_benefit = new JSONObject();
					json_benefit.put("mileage", new JSONArray());
					json.put("benefit", json_benefit);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Reads start_page.push.is_used; a missing level at either depth throws the JSONException that
	 * leads to the retry or the defaults.
	 */
	private boolean parseStartPagePush(JSONObject json, JSONObject alternate_json,
			MileageResult result, boolean bUseAlternate) {

		JSONObject json_start_page_push = null;
		try {
			if (!bUseAlternate) {
				json_start_page_push = json.getJSONObject("start_page").getJSONObject("push");
			} else {
				json_start_page_push = alternate_json.getJSONObject("start_page").getJSONObject("push");
			}
			String is_used = json_start_page_push.getString("is_used");

			if (AppUtils.getInstance().isEmpty(is_used))
				throw new JSONException("Json exception");
			if (is_used.equalsIgnoreCase("true")) {
				is_used = "";
			} else {
				is_used = "";
			}
			// On success the current tree is left untouched; only the fallback rebuilds
			// start_page.
			result.put("is_used", is_used);

		} catch (JSONException e) {
			AppUtils.getInstance().printLog(String.valueOf(json_start_page_push));

			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseStartPagePush(json, alternate_json, result, true);
				return false;
			} else {
				// No usable data: fall back to defaults
				result.put("is_used", "");

				try {
					json_start_page_push = new JSONObject();
					json_start_page_push.put("is_used",
							"");
					// The fallback replaces the whole start_page object, so any other keys the
					// current data had under start_page are dropped from the tree.
					JSONObject json_start_page = new JSONObject();
					json_start_page.put("push", json_start_page_push);
					json.put("start_page", json_start_page);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * Picks the splash image for this device type through resolveSplash and reads timeout; both
	 * must be non-empty or the section falls back.
	 */
	private boolean parseSplash(JSONObject json, JSONObject alternate_json,
			MileageResult result, boolean bUseAlternate) {

		JSONObject json_splash = null;
		try {
			if (!bUseAlternate) {
				json_splash = json.getJSONObject("splash");
			} else {
				json_splash = alternate_json.getJSONObject("splash");
			}

			String type = AppUtils.getInstance().getDeviceType();

			// resolveSplash returns null when the chosen key is absent, which the emptiness check
			// below is meant to catch.
			String image = resolveSplash(type, json_splash);
			String timeout = json_splash.getString("timeout");

			if (AppUtils.getInstance().isEmpty(image) || AppUtils.getInstance().isEmpty(timeout))
				throw new JSONException("Json Exception");

			result.put("splash", image);
			result.put("timeout", timeout);

			json.put("splash", json_splash);

		} catch (JSONException e) {
			AppUtils.getInstance().printLog(String.valueOf(json_splash));

			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseSplash(json, alternate_json, result, true);
				return false;
			} else {
				// No usable data: fall back to defaults
				String image = "";
				// The fallback timeout is the same string in the result and in the rebuilt splash
				// object.
				String timeout = "3";
				result.put("splash", image);
				result.put("timeout", timeout);

				try {
					json_splash = new JSONObject();
					json_splash.put(
							"",
							"");
					json_splash.put("",
							"");
					json_splash.put("",
							"");
					json_splash.put("timeout", timeout);
					json.put("splash", json_splash);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}

		return true;
	}

	/**
	 * A tab_menu of type style needs only an optional style_code. Any other type requires a menus
	 * array in which every item has all nine fields, and one incomplete item fails the whole
	 * section.
	 */
	private boolean parseTabMenu(JSONObject json, JSONObject alternate_json,
			MileageResult result, boolean bUseAlternate) {

		JSONObject json_tab_menu = null;
		try {
			if (!bUseAlternate) {
				json_tab_menu = json.getJSONObject("tab_menu");
			} else {
				json_tab_menu = alternate_json.getJSONObject("tab_menu");
			}

			String type = json_tab_menu.getString("type");
			String background_color = json_tab_menu
					.getString("background_color");

			if (AppUtils.getInstance().isEmpty(type)
					|| AppUtils.getInstance().isEmpty(background_color)) {

				throw new JSONException("Json Exception");

			}

			result.put("type", type);
			result.put("background_color", background_color);

			// The comparison is case-sensitive, so "Style" takes the menu branch and then needs a
			// menus array.
			if (result.get("type").equals("style")) {
				String style_code = json_tab_menu.optString("style_code", "");
				result.put("style_code", style_code);
			}

			else {
				JSONArray json_menus = json_tab_menu.getJSONArray("menus");

				ArrayList<BottomMenuItem> menu_list = new ArrayList<BottomMenuItem>();

				// Items keep the array order; sort_order is passed to each BottomMenuItem but not
				// applied here.
				for (int i = 0; i < json_menus.length(); i++) {
					JSONObject json_menu = json_menus.getJSONObject(i);

					String link_code = json_menu.getString("link_code");
					int sort_order = json_menu.getInt("sort_order");
					boolean is_display = json_menu.getBoolean("is_display");
					String title = json_menu.getString("title");
					String image = json_menu.getString("image");
					String link = json_menu.getString("link");
					String selected_title = json_menu
							.getString("selected_title");
					String selected_image = json_menu
							.getString("selected_image");
					String selected_link = json_menu.getString("selected_link");

					BottomMenuItem menu_item = new BottomMenuItem(link_code,
							sort_order, is_display, title, image, link,
							selected_title, selected_image, selected_link);

					menu_list.add(menu_item);
				}

				result.setBottomMenuItems(menu_list);

			}

			json.put("tab_menu", json_tab_menu);
		} catch (JSONException e) {
			AppUtils.getInstance().printLog(String.valueOf(json_tab_menu));

			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseTabMenu(json, alternate_json, result, true);
				return false;
			} else {
				// No usable data: fall back to defaults

				result.put("type", "style");
				result.put("style_code", "");

				try {
					json_tab_menu = new JSONObject();
					json_tab_menu.put("type", "style");
					json_tab_menu.put("style_code", "");
					json.put("tab_menu", json_tab_menu);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}

		return true;

	}

	/**
	 * Reads the statusbar section. Only missing keys trigger the fallback; empty colors are
	 * accepted as they are.
	 */
	private boolean parseStatusBar(JSONObject json, JSONObject alternate_json,
			MileageResult result, boolean bUseAlternate) {
		JSONObject json_statusbar = null;
		try {
			if (!bUseAlternate) {
				json_statusbar = json.getJSONObject("statusbar");
			} else {
				json_statusbar = alternate_json.getJSONObject("statusbar");
			}

			String is_scroll_transparent = json_statusbar
					.getString("is_scroll_transparent");
			if (is_scroll_transparent.equalsIgnoreCase("true")) {
				is_scroll_transparent = "";
			} else {
				is_scroll_transparent = "";
			}
			result.put("is_scroll_transparent", is_scroll_transparent);
			String background_color = json_statusbar
					.getString("background_color");
			// Stored under a prefixed key, separate from the background_color key that
			// parseTabMenu writes into the same result.
			result.put("statusbar_background_color", background_color);
			String text_color = json_statusbar.getString("text_color");

			result.put("statusbar_text_color", text_color);

			json.put("statusbar", json_statusbar);
		} catch (JSONException e) {
			AppUtils.getInstance().printLog(String.valueOf(json_statusbar));

			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseStatusBar(json, alternate_json, result, true);
				return false;
			} else {
				// No usable data: fall back to defaults
				result.put(
						"is_scroll_transparent",
						"");
				result.put("statusbar_background_color", "");
				// The fallback text color is the literal "white", written the same way to the
				// result and to the rebuilt section.
				result.put("statusbar_text_color", "white");

				try {
					json_statusbar = new JSONObject();
					json_statusbar.put(
							"is_scroll_transparent",
							"");
					json_statusbar.put("background_color", "");
					json_statusbar.put("text_color", "white");
					json.put("statusbar", json_statusbar);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}

		return true;
	}

	/**
	 * Public entry point. It returns true once the chosen body's data object parses, even when no
	 * callback is given, and false when an error or a rerun was dispatched.
	 */
	public boolean parseShopSettings(String json_result_current,
			String json_result_alternate, JsonResultCallback callback) {

		boolean bUseAlternate = false;

		// With an empty current body the alternate body stands in for it: both json and
		// alternate_json are then parsed from the same string, the section parsers read
		// alternate_json, and they write into json.
		if (!AppUtils.getInstance().isNotEmpty(json_result_current)) {

			AppUtils.getInstance().printLog(json_result_current);

			if (AppUtils.getInstance().isNotEmpty(json_result_alternate)) {
				bUseAlternate = true;
				json_result_current = json_result_alternate;
			} else {
				// Neither the current nor the alternate data is usable
				String str_error_message = Cafe24SharedManager.getContext().getString(
						R.string.error_response_message_500);
				// Both bodies empty: the error goes to the callback and nothing is parsed.
				sendError(200, str_error_message, callback);
				return false;

			}
		}

		try {
			// A malformed body or a missing data object throws into the outer catch, which hands
			// off to onRequestFailed.
			JSONObject json  = new JSONObject(json_result_current).getJSONObject("data");
			JSONObject alternate_json = null;
			try{
				// Any failure with the alternate body, whether null, malformed or without data,
				// leaves alternate_json null, which turns off every per-section retry.
				alternate_json = (new JSONObject(json_result_alternate)).getJSONObject("data");
			} catch (Exception e) {}

			final MileageResult result = new MileageResult();

			// Without a callback no section is parsed, yet the method still returns true.
			if (callback != null) {

				// Each section is isolated in its own try block, so an unexpected exception, such
				// as a ClassCastException or NullPointerException, skips only that section and
				// leaves its keys unset in the result.
				try {
					parseAppInfo(json, alternate_json, result,
							bUseAlternate);
				} catch (Exception e2) {
				}

				try {
					parseMall(json, alternate_json, result,
							bUseAlternate);
				} catch (Exception e2) {
				}

				try {
					parseTabMenu(json, alternate_json, result,
							bUseAlternate);
				} catch (Exception e2) {
				}

				try {
					parseSplash(json, alternate_json, result, bUseAlternate);
				} catch (Exception e2) {
				}

				try {
					// Popup has no alternate fallback; it reads the current data only.
					parsePopup(json, result);
				} catch (Exception e2) {
				}

				try {
					parseProvideBenefit(json, alternate_json, result, bUseAlternate);
				} catch (Exception e2) {
				}

				try {
					parseBenefit(json, alternate_json, result, bUseAlternate);
				} catch (Exception e2) {
				}

				try {
					parseMultiShop(json, alternate_json, result, bUseAlternate);
				} catch (Exception e2) {
				}

				try {
					parseDisplayShopMenu(json, alternate_json, result,
							bUseAlternate);
				} catch (Exception e2) {
				}

				try {
					parseStartPagePush(json, alternate_json, result, bUseAlternate);
				} catch (Exception e2) {
				}

				try {
					parseStatusBar(json, alternate_json, result, bUseAlternate);
				} catch (Exception e2) {
				}

				try {
					parseLoginSettings(json, alternate_json, result, bUseAlternate);
				} catch (Exception e2) {
				}

				// By now json holds every section either as read or as rebuilt with defaults. An
				// exception thrown by onSuccess itself also lands in the outer catch.
				callback.onSuccess(result, wrapData(json));
			}
			return true;
		} catch(Exception e) {
			onRequestFailed(json_result_alternate, bUseAlternate, callback, null);
		}
		return false;
	}

	/**
	 * Fills a PopupInfo from the popup section using optString defaults, so only a missing popup
	 * object fails. An IMAGE popup gets image and link fields; any other type gets title, content
	 * and cycle fields.
	 */
	private boolean parsePopup(JSONObject json, MileageResult result) {
		try {
			JSONObject json_popup = json.getJSONObject("popup");

			PopupInfo popup = new PopupInfo();
			popup.setPopupNo(json_popup.optString("popup_id", ""));
			popup.setShopNo(json_popup.optString("shop_no", ""));
			popup.setPopupType(json_popup.optString("popup_type", ""));
			popup.setPopupStatus(json_popup.optString("popup_status", ""));
			popup.setBeginDatetime(json_popup.optString("begin_datetime", ""));
			popup.setEndDatetime(json_popup.optString("end_datetime", ""));

			// The comparison is case-sensitive, and an absent popup_type defaults to "", so it
			// takes the text branch.
			if (popup.getPopupType().equals("IMAGE")) {
				popup.setPopupImage(json_popup.optString("popup_image",""));
				popup.setUseLink(json_popup.optBoolean("use_link", false));
				popup.setLinkType(json_popup.optString("link_type", ""));
				popup.setLinkUrl(json_popup.optString("link_url", ""));
				popup.setCloseOptionType(json_popup.optString("close_option_type", "DAY"));
			} else {
				popup.setPopupTitle(json_popup.optString("popup_title", ""));
				popup.setNoticeContent(json_popup.optString("notice_content", ""));
				popup.setDisplayCycleType(json_popup.optString("display_cycle_type", "ALWAYS"));
			}
			result.setPopup(popup);
			json.put("popup", json_popup);

		} catch (JSONException e) {
			// Without a popup the result holds null and the tree holds an empty string under
			// popup.
			result.setPopup(null);

			try {
				json.put("popup", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Reads login and signup button URLs. The returned JSONObject is the same json passed in and
	 * is ignored by parseShopSettings.
	 */
	private JSONObject parseLoginSettings(JSONObject json,
	    JSONObject alternate_json, MileageResult result, boolean bUseAlternate) {
		JSONObject loginSettings;
		try {
			if (!bUseAlternate) {
				loginSettings = json.getJSONObject("login_settings");
			} else {
				loginSettings = alternate_json.getJSONObject("login_settings");
			}

			if (loginSettings == null) {
				return json;
			}

			JSONObject loginButton = loginSettings.getJSONObject("login_button");
			// An absent type counts as app_login; only web_login, matched case-insensitively,
			// requires and stores a URL.
			String type = loginButton.optString("type","app_login");
			if (type.equalsIgnoreCase("web_login")) {
				String url = loginButton.getString("url");
				if (AppUtils.getInstance().isEmpty(url)) {
					throw new JSONException("Json Exception");
				}
				result.put("login_button", url);
			}

			// signup_button must exist even when unused. If it is missing, the whole section
			// fails, although a login_button URL stored just above stays in the result.
			JSONObject signupButton = loginSettings.getJSONObject("signup_button");
			boolean isUsed = signupButton.optBoolean("is_used", false);
			if (isUsed) {
				String url = signupButton.getString("url");
				if (AppUtils.getInstance().isEmpty(url)) {
					throw new JSONException("Json Exception");
				}
				result.put("signup_button", url);
			}

			json = json.put("login_settings", loginSettings);

		} catch (JSONException e) {
			// The retry's return value is discarded, and unlike the other section parsers nothing
			// is logged.
			if (!bUseAlternate && alternate_json != null) {
				// Retry with the alternate source
				parseLoginSettings(json, alternate_json, result, true);
			} else {
				// The fallback only rebuilds the tree with an app_login button and writes no login
				// or signup URLs into the result.
				try {
					JSONObject login_settings = new JSONObject();
					JSONObject login_button = new JSONObject();
					login_button.put("type", "app_login");
					login_button.put("url", "");
					login_settings.put("login_button", login_button);
					json.put("login_settings", login_settings);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return json;
	}

	/**
	 * Builds the single shop used when multi_shop is empty or unusable.
	 */
	private ShopInfo createDefaultShop(){
		ShopInfo shop_info = new ShopInfo();

		shop_info.setShopNo("1");
		shop_info.setDefault(true);
		shop_info.setShopName(
				"한국어 쇼핑몰");
		// Locale.KOREA.toString() is "ko_KR", and the substring before the underscore gives "ko".
		String language_code = Locale.KOREA.toString();
		language_code = language_code.substring(0, language_code.indexOf("_"));
		shop_info.setLanguageCode(language_code);
		shop_info.setLanguageName("");
		shop_info.setCurrencyCode("");
		shop_info.setFlagCode("");
		// A NullPointerException while reaching the session manager leaves both domains unset on
		// the returned shop.
		try{
			String base_domain = ApiClient.getSessionManager(Cafe24SharedManager.getContext()).getApiAccessAddress()
					+ "";
			String primary_domain = ApiClient.getSessionManager(Cafe24SharedManager.getContext())
					.getApiAccessAddress();

			shop_info.setBaseDomain(base_domain);
			shop_info.setPrimaryDomain(
					primary_domain
			);

		} catch (NullPointerException e2) {
		}
		shop_info.setTimezoneName("9");

		return shop_info;
	}

	public boolean onRequestFailed(String json_result_alternate,
	    boolean bUseAlternate, JsonResultCallback callback, JSONObject json) {
		
		if(!bUseAlternate && AppUtils.getInstance().isNotEmpty(json_result_alternate)){
			
			// The rerun sets bUseAlternate to true, so if the alternate body also fails, the next
			// call here sends the error instead of recursing again.
			parseShopSettings(null, json_result_alternate, callback);
			
		}else{
			String str_error_message = Cafe24SharedManager.getContext().getString(R.string.error_response_message_500);
			sendError(10000, str_error_message, callback);
		}
		return false;
	}
	
	/**
	 * Picks one of three splash image keys by device type, matched case-insensitively. Because
	 * optString is given null as its fallback, it returns null when the chosen key is absent.
	 */
	public String resolveSplash(String type, JSONObject json_splash) {
		String image = null;

		if(type.equalsIgnoreCase("")) {
			image = json_splash.optString("", null);
		} else if(type.equalsIgnoreCase("")) {
			image = json_splash.optString("", null);
		} else {
			image = json_splash.optString("", null);
		}

		return image;
	}
}
