// Stand-in for the DataBindingComponent interface that data binding generates per app: the adapters of this
// tree are all static, so it declares no getters; it is what the bindings and DataBindingUtil hand around.
package androidx.databinding;

public interface DataBindingComponent {
}
