package n5;

import android.app.Activity;

import com.es.es_edu.utils.ExitApplication;

/**
 * Keeps opened screens in the app's one list (ExitApplication), so they close together on exit.
 */
public class ActivityCollector {

    private static ActivityCollector instance;

    protected ActivityCollector() {
    }

    public static synchronized ActivityCollector getInstance() {
        if (instance == null) {
            instance = new ActivityCollector();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        ExitApplication.getInstance().addActivity(activity);
    }

    public void add(Activity activity) {
        addActivity(activity);
    }
}
