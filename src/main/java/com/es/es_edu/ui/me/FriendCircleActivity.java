package com.es.es_edu.ui.me;

import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.ui.session.SaveSession;
import com.es.es_edu.ui.webpage.WebPageActivity;

/**
 * 好友圈: the friend-circle pages. MainMeActivity logs in again first, so the session cookie the
 * page needs is fresh; the start page is kept in SaveSession.friendCircleUrl.
 */
public class FriendCircleActivity extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "好友圈";
	}

	@Override
	protected String getPageUrl() {
		SaveSession.friendCircleUrl = serverPage(SysSetAndRequestUrl.FRIEND_CIRCLE_URL, "");
		return SaveSession.friendCircleUrl;
	}
}
