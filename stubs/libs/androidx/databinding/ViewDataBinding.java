// Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime, served only by
// Google's Maven repository, not here): the base of the binding classes, which hold the views of one
// inflated layout. Only the members in use.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = (DataBindingComponent) bindingComponent;
        mRoot = root;
    }

    /** The outermost view of the layout this binding belongs to. */
    public View getRoot() {
        return mRoot;
    }
}
