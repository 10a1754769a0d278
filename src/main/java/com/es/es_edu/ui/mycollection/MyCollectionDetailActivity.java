package com.es.es_edu.ui.mycollection;

import android.text.TextUtils;

import com.es.es_edu.ui.session.SaveSession;
import com.es.es_edu.ui.webpage.WebPageActivity;

/**
 * One collected article (news, notice, bulletin ...): the page at extra collectionUrl, a server
 * path such as "/Person/MyNews/NewsDetail.aspx?NewsID=..." or a full address. Extras
 * collectionId, collectionAddDate, collectionUserName and collectionTags come along too.
 */
public class MyCollectionDetailActivity extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		String title = getIntent().getStringExtra("collectionTitle");
		return TextUtils.isEmpty(title) ? "我的收藏" : title;
	}

	@Override
	protected String getPageUrl() {
		String url = getIntent().getStringExtra("collectionUrl");
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		url = url.trim();
		if (!url.startsWith("http")) {
			url = userInfo.getServerBaseURL() + (url.startsWith("/") ? "" : "/") + url;
		}
		SaveSession.myCollectionUr = url;
		return url;
	}
}
