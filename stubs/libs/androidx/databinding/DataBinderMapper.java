// Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime, served only by
// Google's Maven repository, not here): maps a layout id and its inflated root view to the binding class
// generated for it. Only the members this app's mapper (com.es.es_edu.ui.DataBinderMapperImpl) overrides.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** Other mappers (of libraries) to consult as well. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
