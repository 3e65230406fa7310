/*
 * Lets the user pick the app's display language from a list of tappable rows and restarts the app
 * once the choice has been applied. On creation it reads the stored "FLAG" code, picks a mirrored
 * layout for "ar", "fa" and "iw", and colours the matching row blue. A tap writes the new code to
 * "FLAG" and starts LanguageUtil loading. On success, switchLanguage sends the code through
 * mSProxy, and the outcome comes back as an EventBus event handled in onEventMainThread. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.fennovel.app.modules.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class MultilingualAvtivity extends BaseActivity {


	/**
	 * Every TextView below is read unconditionally in onCreate, so each id has to exist in both
	 * layout variants; a missing one stays null and throws at its setTextColor call.
	 */
	@ViewInject(R.id.item_about_us1)
	TextView es_language;

	@ViewInject(R.id.de_language)
	TextView de_language;
	@ViewInject(R.id.pl_language)
	TextView pl_language;

	@ViewInject(R.id.it_language)
    TextView it_language;

    @ViewInject(R.id.fa_language)
	TextView fa_language;

	/**
	 * The Arabic and Persian rows are crossed: ar_language turns blue for code "fa", and
	 * fa_language for code "ar". This matches onClickx, where R.id.ar stores "fa" and R.id.bosiyu
	 * stores "ar".
	 */
	@ViewInject(R.id.ar_language)
	TextView ar_language;


	@ViewInject(R.id.fr_language)
	TextView fr_language;

	@ViewInject(R.id.vi_language)
	TextView vi_language;
	@ViewInject(R.id.id_language)
	TextView id_language;

	@ViewInject(R.id.bn_language)
	TextView bn_language;

	@ViewInject(R.id.setting_notification_item1)
	TextView en_language;

	@ViewInject(R.id.clear_cache2)
	TextView ru_language;

	@ViewInject(R.id.tr_language)
	TextView tr_language;

	@ViewInject(R.id.th_language)
	TextView th_language;

	@ViewInject(R.id.zh_language)
	TextView zh_language;

	@ViewInject(R.id.zh_HK_language)
	TextView zh_HK_language;

	@ViewInject(R.id.zh_TW_language)
	TextView zh_TW_language;

	@ViewInject(R.id.sv_language)
	TextView sv_language;
	@ViewInject(R.id.my_language)
	TextView my_language;

	/**
	 * Highlighted for the code "iw", which R.id.xiboyu writes; "iw" also selects the mirrored
	 * layout.
	 */
	@ViewInject(R.id.he_language)
	TextView he_language;

	@ViewInject(R.id.pt_language)
	TextView pt_language;

	@ViewInject(R.id.sk_language)
	TextView sk_language;

	@ViewInject(R.id.ro_language)
	TextView ro_language;


	@ViewInject(R.id.nl_language)
	TextView nl_language;
	@ViewInject(R.id.et_language)
	TextView et_language;

	@ViewInject(R.id.az_language)
	TextView az_language;

	@ViewInject(R.id.ja_language)
	TextView ja_language;

	/**
	 * Snapshot of "FLAG" taken once in onCreate and used only for highlighting; a tap does not
	 * update it, because the app is restarted instead.
	 */
	String language;
	private SharedPre mSp;
	/**
	 * Reads and writes the "FLAG" code; onClickx writes through it before loading begins.
	 */
	private SPUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// right-to-left languages use the mirrored layout
		boolean isRtl = new SPUtil(this).getString("FLAG", "").equals("ar")
				||new SPUtil(this).getString("FLAG", "").equals("fa")
				||new SPUtil(this).getString("FLAG", "").equals("iw");
		// Any other stored value, including the "" default when nothing was saved yet, gets the
		// standard layout.
		if (isRtl) {
			setContentView(R.layout.activity_multilingual_avtivity2);
		} else {
			setContentView(R.layout.activity_multilingual_avtivity);
		}

		// The layout is set before super.onCreate, and the injected rows are used straight after
		// it, so they must be populated by the time super.onCreate returns.
		super.onCreate(savedInstanceState);

		// Needed so onEventMainThread receives the switchLanguage result; it is balanced by the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		sp = new SPUtil(this);
		mSp = SharedPre.getInstance(this);
		language = sp.getString("FLAG", "");
		// Each block compares the code exactly and colours the row either blue or common_black.
		// For example, with "zh_TW" stored only zh_TW_language turns blue, and zh_language stays
		// black because "zh_TW" does not equal "zh". With "" stored, every row stays black.
		if (language.equals("en")) {
			en_language.setTextColor(Color.BLUE);
		} else {
			en_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("es")) {
			es_language.setTextColor(Color.BLUE);
		} else {
			es_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("ru")) {
			ru_language.setTextColor(Color.BLUE);
		} else {
			ru_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("pl")) {
			pl_language.setTextColor(Color.BLUE);
		} else {
			pl_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("de")) {
			de_language.setTextColor(Color.BLUE);
		} else {
			de_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("id")) {
			id_language.setTextColor(Color.BLUE);
		} else {
			id_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("vi")) {
			vi_language.setTextColor(Color.BLUE);
		} else {
			vi_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("fr")) {
			fr_language.setTextColor(Color.BLUE);
		} else {
			fr_language.setTextColor(getResources().getColor(R.color.common_black));
		}


		// Code "fa" marks ar_language and code "ar" marks fa_language, mirroring what the two row
		// clicks store.
		if (language.equals("fa")) {
			ar_language.setTextColor(Color.BLUE);
		} else {
			ar_language.setTextColor(getResources().getColor(R.color.common_black));
		}


		if (language.equals("ar")) {
			fa_language.setTextColor(Color.BLUE);
		} else {
			fa_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("it")) {
			it_language.setTextColor(Color.BLUE);
		} else {
			it_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("tr")) {
			tr_language.setTextColor(Color.BLUE);
		} else {
			tr_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("th")) {
			th_language.setTextColor(Color.BLUE);
		} else {
			th_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("bn")) {
			bn_language.setTextColor(Color.BLUE);
		} else {
			bn_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("zh")) {
			zh_language.setTextColor(Color.BLUE);
		} else {
			zh_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("bn")) {
			bn_language.setTextColor(Color.BLUE);
		} else {
			bn_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("zh")) {
			zh_language.setTextColor(Color.BLUE);
		} else {
			zh_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("zh_HK")) {
			zh_HK_language.setTextColor(Color.BLUE);
		} else {
			zh_HK_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("zh_TW")) {
			zh_TW_language.setTextColor(Color.BLUE);
		} else {
			zh_TW_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("sv")) {
			sv_language.setTextColor(Color.BLUE);
		} else {
			sv_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("my")) {
			my_language.setTextColor(Color.BLUE);
		} else {
			my_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("iw")) {
			he_language.setTextColor(Color.BLUE);
		} else {
			he_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("pt")) {
			pt_language.setTextColor(Color.BLUE);
		} else {
			pt_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("sk")) {
			sk_language.setTextColor(Color.BLUE);
		} else {
			sk_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("ro")) {
			ro_language.setTextColor(Color.BLUE);
		} else {
			ro_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("nl")) {
			nl_language.setTextColor(Color.BLUE);
		} else {
			nl_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("et")) {
			et_language.setTextColor(Color.BLUE);
		} else {
			et_language.setTextColor(getResources().getColor(R.color.common_black));
		}
		if (language.equals("az")) {
			az_language.setTextColor(Color.BLUE);
		} else {
			az_language.setTextColor(getResources().getColor(R.color.common_black));
		}

		if (language.equals("ja")) {
			ja_language.setTextColor(Color.BLUE);
		} else {
			ja_language.setTextColor(getResources().getColor(R.color.common_black));
		}

	}

	/**
	 * Hides the back button and takes the title from the localized key, falling back to the
	 * English text when the key resolves to an empty string.
	 */
	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		if (mLanguageUtil.getString("common_language_setting").equals("")) {
			getNavigation().setNavTitle("Language settings");
		} else {
			getNavigation().setNavTitle(mLanguageUtil.getString("common_language_setting"));
		}
	}

	/**
	 * Code chosen by the last tap. It is kept in a field because switchLanguage reads it later,
	 * from the asynchronous loading callback.
	 */
	String lg;

	/**
	 * Handlers are bound to the language rows' ids (R.id.pt twice). The four spare ids match no
	 * case of the switch below.
	 */
	@OnClick({R.id.English, R.id.es, R.id.pt, R.id.ru, R.id.multilingual_spare_3, R.id.pl, R.id.de, R.id.id,
			R.id.vi, R.id.sv, R.id.multilingual_spare_4, R.id.fr, R.id.ar, R.id.bn, R.id.it, R.id.tr, R.id.multilingual_spare_2,
			R.id.th, R.id.zh, R.id.zh_HK, R.id.zh_TW, R.id.bosiyu, R.id.multilingual_spare_1, R.id.my, R.id.xiboyu, R.id.pt,
			R.id.sk, R.id.ro, R.id.nl, R.id.et, R.id.ja, R.id.az})
	public void onClickx(View v) {

		// Every handled case follows the same order: show the progress dialog, store the code in
		// "FLAG", then call language(). The code is written before loading starts, so it stays
		// stored even if loading then fails.
		switch (v.getId()) {

			case R.id.zh_TW:
				lg = "zh_TW";
				showProgressDialog("");
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.id:
				showProgressDialog("");
				lg = "id";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.zh_HK:
				showProgressDialog("");
				lg = "zh_HK";
				sp.putString("FLAG", lg);
				language();
				break;
			// Stores "ar", which on the next onCreate selects the mirrored layout and marks
			// fa_language.
			case R.id.bosiyu:
				showProgressDialog("");
				lg = "ar";
				sp.putString("FLAG", lg);
				language();
				break;
			// Stores "iw", the code onCreate checks for he_language and for the mirrored layout.
			case R.id.xiboyu:
				showProgressDialog("");
				lg = "iw";
				sp.putString("FLAG", lg);
				language();
				break;
			// Stores "fa", which selects the mirrored layout and marks ar_language.
			case R.id.ar:
				showProgressDialog("");
				lg = "fa";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.ru:
				showProgressDialog("");
				lg = "ru";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.de:
				showProgressDialog("");
				lg = "de";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.nl:
				showProgressDialog("");
				lg = "nl";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.et:
				showProgressDialog("");
				lg = "et";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.fr:
				showProgressDialog("");
				lg = "fr";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.pl:
				showProgressDialog("");
				lg = "pl";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.it:
				showProgressDialog("");
				lg = "it";
				sp.putString("FLAG", lg);
				language();
				break;

			case R.id.pt:
				showProgressDialog("");
				lg = "pt";
				sp.putString("FLAG", lg);
				language();
				break;

			case R.id.vi:
				showProgressDialog("");
				lg = "vi";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.my:
				showProgressDialog("");
				lg = "my";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.es:
				showProgressDialog("");
				lg = "es";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.bn:
				lg = "bn";
				showProgressDialog("");
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.tr:
				showProgressDialog("");
				lg = "tr";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.th:
				showProgressDialog("");
				lg = "th";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.zh:
				lg = "zh";
				showProgressDialog("");
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.sk:
				showProgressDialog("");
				lg = "sk";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.az:
				showProgressDialog("");
				lg = "az";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.sv:
				showProgressDialog("");
				lg = "sv";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.English:
				showProgressDialog("");
				lg = "en";
				sp.putString("FLAG", lg);
				language();
				break;
			case R.id.ja:
				showProgressDialog("");
				lg = "ja";
				sp.putString("FLAG", lg);
				language();
				break;

			case R.id.ro:
				showProgressDialog("");
				lg = "ro";
				sp.putString("FLAG", lg);
				language();
				break;

			default:
				break;

		}

	}

	/**
	 * Sends the chosen code through mSProxy under the "switchLanguage" method name. A null or
	 * empty lg falls back to "en". The reply arrives later as an EventBus event.
	 */
	private void switchLanguage() {
		if ((lg == null || "".equals(lg))){
			mSProxy.Method("switchLanguage", "en");
		} else {
			mSProxy.Method("switchLanguage", this.lg);
		}
	}
	/**
	 * The "MainThread" suffix makes greenrobot EventBus deliver this on the UI thread, so it can
	 * touch dialogs and toasts directly.
	 */
	public void onEventMainThread(EventBusModel event) {


		Log.d("jimilog", "jimilog " + "MultilingualAvtivity =" + event.caller);

		// Events are filtered both by the switchLanguage success flag and by the exact caller
		// string, so events from other callers are ignored.
		if (event.flag.equals(C.message.getSuccessFlag("switchLanguage")) && "MultilingualAvtivity.switchLanguage".equals(event.caller)) {

			// A code of 0 closes the dialog. Any other code shows the message RetCode maps it to
			// instead.
			if (event.getCode() == 0) {
				closeProgressDialog();

			} else {
				showToast(RetCode.getCodeMsg(this, event.getCode()));
			}

			// The app is restarted whatever the code was, so the new "FLAG" value takes effect
			// from a fresh start.
			MainApplication.getInstance().resartApp();

		} else if (event.flag.equals(C.message.getFailureFlag("switchLanguage")) && "MultilingualAvtivity.switchLanguage".equals(event.caller)) {
			closeProgressDialog();
			MainApplication.getInstance().resartApp();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate, so no further events reach
		// this finished activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * First step after a tap: switchLanguage runs only once LanguageUtil reports a successful
	 * load.
	 */
	public void language(){
		LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
			@Override
			public void onSuccess() {
				switchLanguage();
			}

			@Override
			public void onFail() {
				closeProgressDialog();
				ToastUtil.showToast(MultilingualAvtivity.this, "Network error!");
			}
		});
	}

}
