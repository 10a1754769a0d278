package manager;

import n5.ActivityCollector;

/**
 * Same list as ActivityCollector: getInstance().addActivity(this).
 */
public class ActivityStackManager extends ActivityCollector {

    private ActivityStackManager() {
    }
}
