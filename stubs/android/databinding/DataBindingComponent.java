// Stand-in for the data binding library's DataBindingComponent: the (empty) set of binding adapters a binding is built with.
package android.databinding;

public interface DataBindingComponent {
}
