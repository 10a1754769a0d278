// Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime, served only by
// Google's Maven repository, not here): the component handed to bindings. The app defines no binding adapters,
// so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
