// Stand-in for the handmark Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no
// Maven repository here serves: only the members this app calls.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
